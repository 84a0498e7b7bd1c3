/*
 * Opens the dialer with a tel: URI for the given number, and swallows any failure to start it.
 */
package com.ellenia.chaomeng.expansion

import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.callPhone(phone: String?) {
    try {
        var uri: Uri? = Uri.parse("tel:$phone")
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        // The receiver may be a non-Activity Context, which needs this flag to start an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
