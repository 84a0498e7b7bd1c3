/*
 * Clickable text span that opens the agreement page in WebActivity on tap and draws its text in a
 * fixed color with no underline.
 */
package com.ellenia.chaomeng.module.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.ellenia.chaomeng.h5.WebActivity
import java.lang.ref.WeakReference

class InternalUserAgreementClickableSpan(activity: Activity) : ClickableSpan() {

    /**
     * The reference is weak so the span does not keep the activity alive; once it is cleared,
     * onClick returns without starting anything.
     */
    val actRef = WeakReference(activity)

    override fun onClick(widget: View) {

        val activity = actRef.get() ?: return
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra(WebActivity.KEY_TITLE, "蜜蜂速递用户协议")
        intent.putExtra(WebActivity.KEY_URL, "https://b.agreement.example/cater/agreement.html")
        activity.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#E64F4E")
        ds.isUnderlineText = false
    }
}
