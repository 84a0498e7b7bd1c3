/*
 * Activity that picks a dialog from the Intent's type extra; only the register type is handled. It
 * shows a ReminderDialog with the message extra. Confirming starts an implicit login action with
 * clear-top and new-task flags, passing KEY_TYPE 1.
 */
package com.ellenia.chaomeng.widget

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class DialogActivity : AppCompatActivity() {

  companion object {

    const val KEY_TYPE = "dialog_type"

    const val KEY_MSG = "key_message"

    const val TYPE_REGISTER = 0x0
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing type extra falls back to the register dialog.
    val type = intent.getIntExtra(KEY_TYPE, TYPE_REGISTER)
    when (type) {
      TYPE_REGISTER -> showRegisterDialog(intent.getStringExtra(KEY_MSG))
    }
  }

  private fun showRegisterDialog(msg: String?) {
    // An existing dialog found by tag is reused instead of adding a second one, and the confirm
    // callback is set again on both paths.
    val dialog = (supportFragmentManager.findFragmentByTag(javaClass.simpleName) as? ReminderDialog)
      ?: ReminderDialog.newInstance(false, msg.toString()).also { it.show(supportFragmentManager, javaClass.simpleName) }
    dialog.onConfirmClick = {
      val intent = Intent()
      intent.action = "com.chaomeng.login"
      intent.addCategory("android.intent.category.DEFAULT")
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.putExtra(KEY_TYPE, 1)
      startActivity(intent)
    }
  }
}
