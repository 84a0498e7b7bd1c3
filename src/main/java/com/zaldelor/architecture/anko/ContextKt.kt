/*
 * Context extensions for checking connectivity, opening this app's settings page or the dialer,
 * showing a centered short toast, and starting an Activity chosen by reified type with extras.
 */
package com.zaldelor.architecture.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

fun Context.isNetworkConnected(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = cm.activeNetworkInfo

    // When there is no active network, networkInfo is null and the result is false.
    return networkInfo?.isConnected ?: false
}

fun Context.openSystemSetting() {
    // If the settings activity cannot be started, the exception is swallowed and the call does
    // nothing.
    try {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName")
            )
        )
    } catch (e: Exception) {
    }
}

fun Context.centerToast(msg: String?) {
    // The "$msg" template turns a null message into the text "null".
    Toast.makeText(this, "$msg", Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
}

/**
 * The number is passed as a tel: URI, and any failure to start the dialer is swallowed.
 */
fun Context.openDial(mobile: String) {
    try {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile")))
    } catch (e: Exception) {
    }
}

/**
 * AnkoInternals builds the Intent for T and adds each pair as an extra.
 */
inline fun <reified T : Activity> Context.push(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(this, T::class.java, params)
}
