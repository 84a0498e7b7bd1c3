/*
 * Reaches the wallet the way a rider does, then lets an exception escape a named background
 * thread. It expects a crash report to become findable from the wallet's activity, naming that
 * thread and the exception with its message.
 */
package com.zaldelor.common.crash

import android.widget.EditText
import android.widget.TextView
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.zaldelor.architecture.ui.RouterActivity
import com.zaldelor.common.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashJobsTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun anUncaughtExceptionOpensTheCrashReportOnTheWallet() {
        val main = TestSupport.signIn("13800000001")
        click(main, com.ellenia.chaomeng.R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        // The income text must be filled before it is tapped.
        waitFor("income") { view<TextView>(personal, com.ellenia.chaomeng.R.id.tvIncomeToday).text.isNotEmpty() }
        click(personal, com.ellenia.chaomeng.R.id.tvIncomeToday)
        // the wallet page is handed on to the router screen, which hosts it
        val wallet = reach(RouterActivity::class.java, personal)
        waitFor("balance") { view<TextView>(wallet, com.ellenia.chaomeng.R.id.text_balance).text.isNotEmpty() }

        // The thread is joined, so it has died of the exception before the wait starts.
        Thread({ throw IllegalStateException("钱包数据异常") }, "worker-7").apply { start(); join() }
        // The lookup throws until the report's field exists, so this polls until the report shows.
        waitFor("crash report") { runCatching { view<EditText>(wallet, R.id.edit_error_info) }.isSuccess }
        val report = view<EditText>(wallet, R.id.edit_error_info).text.toString()
        // The report is passed as the assertion message, so a failure prints it.
        assertTrue(report, report.contains("Error thread: worker-7") && report.contains("IllegalStateException: 钱包数据异常"))
    }
}
