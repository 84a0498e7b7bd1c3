package com.ellenia.chaomeng.module.cash

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.signIn
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.home.CompleteInformationDialogFragment
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.improveinfo.InformationAuthenticationActivity
import com.zaldelor.architecture.ui.RouterActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import stubserver.User
import stubserver.md5
import java.net.InetAddress

/** The deposit (cash pledge): paying it through the payment app, and its refund with the pay password. */
@RunWith(RobolectricTestRunner::class)
class DepositJobsTest {

    @get:Rule
    val backend = Backend()

    private fun user(phone: String): User = backend.server.withState { userByPhone(phone)!! }

    private fun text(activity: Activity, id: Int) = view<TextView>(activity, id).text.toString()

    /** The view with [id] in the dialog on top. */
    private fun <T : View> inDialog(id: Int): T =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }?.findViewById(id)
            ?: throw AssertionError("no dialog shows ${app.resources.getResourceEntryName(id)}")

    private fun showing(id: Int) = try { inDialog<View>(id); true } catch (e: AssertionError) { false }

    /** The device is on Wi-Fi (the app sends its address with a recharge). */
    private fun onWifi() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getByName("192.168.1.23")) }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** The payment app is on the device: it answers the app's alipays: check. */
    private fun installPaymentApp() {
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = PAY_APP; name = "com.alipay.mobile.quinox.LauncherActivity" } })
    }

    /** The intent the app fired at the payment app, if any. */
    private fun paymentIntent(): Intent? {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return null
            if (next.component?.packageName == PAY_APP) return next
        }
    }

    /** A rider with approved documents and no deposit, from the main screen's blocking dialog to the deposit screen. */
    private fun depositScreenOfANewRider(): ActivityController<CashPledgeActivity> {
        backend.server.withState { user(LI).apply { idCardStatus = 3; healthCardStatus = 3 } }
        val main = signIn(LI)
        var notice: DialogFragment? = null
        waitFor("blocking dialog") {
            notice = (main as FragmentActivity).supportFragmentManager.fragments
                .filterIsInstance<CompleteInformationDialogFragment>().lastOrNull { it.dialog?.isShowing == true }
            notice != null
        }
        notice!!.requireView().findViewById<View>(R.id.btnUploadInformation).performClick()
        val hub = reach(InformationAuthenticationActivity::class.java, main)
        waitFor("deposit row") { view<View>(hub, R.id.settingCashPledge).isShown }
        click(hub, R.id.settingCashPledge)
        var intent: Intent? = null
        waitFor("deposit screen") {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == CashPledgeActivity::class.java.name }
            intent != null
        }
        val controller = Robolectric.buildActivity(CashPledgeActivity::class.java, intent).setup()
        // the recharge panel slides in once the server's deposit is known
        waitFor("deposit") { runCatching { text(controller.get(), R.id.tvCashPledgeContent) }.getOrNull() == "还需充值 ¥100.00" }
        return controller
    }

    /** An activated rider's deposit screen, from the wallet's deposit figure. */
    private fun depositScreenFromTheWallet(): Activity {
        val main = signIn(ZHANG)
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.tvIncomeToday)
        val wallet = reach(RouterActivity::class.java, personal)
        waitFor("wallet") { text(wallet, R.id.text_deposit) == "100.00" }
        click(wallet, R.id.text_deposit)
        val cash = reach(CashPledgeActivity::class.java, wallet)
        waitFor("deposit") { text(cash, R.id.tvDeposit) == "100.00" }
        return cash
    }

    @Test
    fun depositIsPaidInThePaymentAppAndTheScreenFollowsTheServer() {
        onWifi()
        installPaymentApp()
        val controller = depositScreenOfANewRider()
        val cash = controller.get()
        assertEquals("0.00", text(cash, R.id.tvDeposit))
        assertFalse(view<View>(cash, R.id.tvRetreatDeposit).isEnabled)

        click(cash, R.id.tvPay)
        var pay: Intent? = null
        waitFor("payment app") { pay = paymentIntent(); pay != null }
        val recharge = backend.server.withState { recharges.single() }
        assertEquals(100.0, recharge.amount, 0.0)
        assertEquals("alipayqr", pay!!.data!!.scheme)
        val codeUrl = pay!!.data.toString().substringAfter("qrcode=")
        assertEquals("${backend.server.url}/pay/${recharge.id}", codeUrl)

        // the payment app's part: it opens the code's page and pays
        OkHttpClient().newCall(okhttp3.Request.Builder().url(codeUrl).build()).execute().use { assertTrue(it.body()!!.string().contains("支付成功")) }
        // back from the payment app
        controller.pause().stop().restart().start().resume()
        waitFor("deposit paid") { text(cash, R.id.tvDeposit) == "100.00" }
        assertTrue(view<View>(cash, R.id.tvRetreatDeposit).isEnabled)
        assertTrue(user(LI).activated)
    }

    @Test
    fun aRechargeStillOpenAsksBeforeANewOneAndAMissingPaymentAppIsTold() {
        onWifi()
        val cash = depositScreenOfANewRider().get()
        click(cash, R.id.tvPay)
        waitFor("no payment app") { lastToast() == "未安装支付宝应用" }
        assertNull(paymentIntent())

        installPaymentApp()
        SystemClock.sleep(600)
        click(cash, R.id.tvPay)
        waitFor("question") { showing(R.id.tvPositive) }
        assertEquals("系统检测有一笔充值处理中，\n是否继续充值？", inDialog<TextView>(R.id.tvContent).text.toString())
        assertEquals(1, backend.server.withState { recharges.size })
        inDialog<View>(R.id.tvPositive).performClick()
        var pay: Intent? = null
        waitFor("payment app") { pay = paymentIntent(); pay != null }
        val (first, second) = backend.server.withState { recharges.toList() }
        assertEquals(listOf(6, 0), listOf(first.state, second.state))
        assertTrue(pay!!.data.toString().endsWith("/pay/${second.id}"))
    }

    @Test
    fun depositRefundGoesToTheCachedCardWithTheRawPayPassword() {
        val cash = depositScreenFromTheWallet()
        val card = user(ZHANG).cards[0]
        click(cash, R.id.tvRetreatDeposit)
        waitFor("refund dialog") { showing(R.id.tvConfirmWithDraw) }
        SystemClock.sleep(400) // the rider reaches for the keyboard, which opens after 300 ms
        assertEquals("工商银行(${card.cardNo.takeLast(4)})", inDialog<TextView>(R.id.tvBlankTitle).text.toString())
        inDialog<TextView>(R.id.edit_password).text = "123456"
        inDialog<View>(R.id.tvConfirmWithDraw).performClick()
        waitFor("refund") { lastToast() == "提现申请已提交，请等候审核" }
        val w = backend.server.withState { withdrawals.last() }
        assertEquals(listOf(1, card.id, 100.0), listOf(w.type, w.card.id, w.amount))
        assertEquals(0.0, user(ZHANG).deposit, 0.0)
        waitFor("deposit refreshed") { text(cash, R.id.tvDeposit) == "0.00" }
        assertFalse(view<View>(cash, R.id.tvRetreatDeposit).isEnabled)
    }

    @Test
    fun refundWithoutAPayPasswordSetsOneFirstAndAWrongOneIsRefused() {
        backend.server.withState { user(ZHANG).payPassword = null }
        val cash = depositScreenFromTheWallet()
        click(cash, R.id.tvRetreatDeposit)
        waitFor("verification") { showing(R.id.text_getCode) }
        inDialog<View>(R.id.text_getCode).performClick()
        waitFor("sms") { backend.server.withState { lastSmsCode(ZHANG) } != null }
        inDialog<TextView>(R.id.edit_code).text = backend.server.withState { lastSmsCode(ZHANG) }
        inDialog<View>(R.id.btn_next).performClick()
        waitFor("set password") { showing(R.id.edit_newpwd) }
        inDialog<TextView>(R.id.edit_newpwd).text = "135790"
        inDialog<TextView>(R.id.edit_confirmpwd).text = "135790"
        inDialog<View>(R.id.btn_next).performClick()
        waitFor("password set") { lastToast() == "支付密码设置成功" }
        assertEquals(md5("135790"), user(ZHANG).payPassword)

        SystemClock.sleep(600)
        click(cash, R.id.tvRetreatDeposit)
        waitFor("refund dialog") { showing(R.id.tvConfirmWithDraw) }
        SystemClock.sleep(400) // the rider reaches for the keyboard, which opens after 300 ms
        inDialog<TextView>(R.id.edit_password).text = "123456"
        inDialog<View>(R.id.tvConfirmWithDraw).performClick()
        waitFor("refused") { lastToast() == "支付密码错误" }
        assertEquals(100.0, user(ZHANG).deposit, 0.0)
    }

    companion object {
        const val ZHANG = "13800000001"
        const val LI = "13800000002"
        const val PAY_APP = "com.eg.android.AlipayGphone"
    }
}
