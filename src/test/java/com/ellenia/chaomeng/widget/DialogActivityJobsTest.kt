/*
 * Starts the dialog screen through its implicit action with type 0 and a message, then finds the
 * DialogFragment it shows, tagged with the activity's simple class name. It checks that the
 * message appears in the dialog's window, confirms, and expects the login screen to start with
 * dialog_type 1.
 */
package com.ellenia.chaomeng.widget

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dialog screen opened by its implicit action. Its only sender (StandardTaskExecutor.toRegister)
 * is called by nothing, so the test sends the intent that sender builds.
 */
@RunWith(RobolectricTestRunner::class)
class DialogActivityJobsTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun theRegisterDialogShowsItsMessageAndLeadsToTheLoginScreen() {
        TestSupport.start()
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(Intent("com.ellenia.chaomeng.dialog_activity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("dialog_type", 0).putExtra("key_message", "该手机号尚未注册"))
        val dialogActivity = TestSupport.next() as DialogActivity
        val dialog = dialogActivity.supportFragmentManager.findFragmentByTag(DialogActivity::class.java.simpleName) as DialogFragment
        val root = dialog.dialog!!.window!!.decorView
        assertTrue(texts(root).contains("该手机号尚未注册"))

        root.findViewById<View>(R.id.btn_confirm).performClick()
        // next(dialogActivity) takes the activity started from the dialog screen.
        val login = TestSupport.next(dialogActivity) as LoginActivity
        // The default of 0 means a missing extra fails the check.
        assertEquals(1, login.intent.getIntExtra("dialog_type", 0))
    }
}
