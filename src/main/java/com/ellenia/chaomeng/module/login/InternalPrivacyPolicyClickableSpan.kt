/*
 * Makes a span of text act as a link that opens WebActivity with a fixed title and privacy-policy
 * page, and draws it in a fixed color with no underline. The activity is held weakly, so a click
 * after it has been collected does nothing.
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

class InternalPrivacyPolicyClickableSpan(activity: Activity) : ClickableSpan() {

  val actRef = WeakReference<Activity>(activity)

  override fun onClick(widget: View) {
    actRef.get()?.apply {
      val intent = Intent(this, WebActivity::class.java)
      intent.putExtra(WebActivity.KEY_TITLE, "示例快运隐私权政策")
      intent.putExtra(WebActivity.KEY_URL, "https://privacy.example/cater/privacy.html");
      this.startActivity(intent)
    }
  }

  override fun updateDrawState(ds: TextPaint) {
    super.updateDrawState(ds)
    ds.color = Color.parseColor("#E64F4E")
    ds.isUnderlineText = false
  }
}
