/*
 * Follows the deposit screen through two flows against the test backend: paying the deposit by
 * handing a code URL to the payment app after confirming over a recharge still pending, and
 * refunding it after setting a pay password through an SMS-checked dialog and choosing a card.
 * Dialogs are found in ShadowDialog's list of shown dialogs, and outgoing intents are taken from
 * the application shadow's queue of started activities. tapInDialog sleeps 600 ms before each tap
 * and calls waitFor around it. Each step is checked both on screen and in server state: recharges,
 * withdrawals and the user's deposit, password and activation.
 */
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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import stubserver.Card
import stubserver.md5
import stubserver.withLuhn
import java.net.InetAddress

/** The deposit (cash pledge): paying it through the payment app, and its refund with the pay password. */
@RunWith(RobolectricTestRunner::class)
class DepositJobsTest {

    /**
     * Each test gets its own backend with its own seeded riders, cards and recharges.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Returns the server's own user object, so changing it inside withState changes server state;
     * throws for an unknown phone.
     */
    private fun user(phone: String) = backend.server.withState { userByPhone(phone)!! }

    /**
     * Null while the view is missing or not a TextView, so waitFor conditions can poll before the
     * screen is built.
     */
    private fun text(activity: Activity, id: Int) = runCatching { view<TextView>(activity, id).text.toString() }.getOrNull()

    /** The view with [id] in the dialog on top, if one shows it. */
    private fun <T : View> inDialog(id: Int): T? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }?.findViewById(id)

    /**
     * Moves the emulated clock 600 ms before tapping, and calls waitFor { true } on both sides of
     * the click; throws if no showing dialog has the view.
     */
    private fun tapInDialog(id: Int) = SystemClock.sleep(600).also { waitFor { true }; inDialog<View>(id)!!.performClick(); waitFor { true } }

    /** The intent the app fired at the payment app, if any. */
    private fun paymentIntent(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.packageName == PAY_APP }

    /** The payment app is on the device: it answers the app's alipays: check. */
    private fun installPaymentApp() = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = PAY_APP; name = "com.alipay.mobile.quinox.LauncherActivity" } })

    @Test
    fun depositIsPaidInThePaymentAppAskingFirstWhenARechargeIsOpen() {
        // the device is on Wi-Fi (the app sends its address with a recharge)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(
            ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getByName("192.168.1.23")) })
        // a rider with approved documents and no deposit: from the main screen's blocking dialog to the hub
        backend.server.withState { user(LI).apply { idCardStatus = 3; healthCardStatus = 3 } }
        val main = signIn(LI) as FragmentActivity
        // The blocking dialog is the last CompleteInformationDialogFragment whose dialog is
        // showing.
        fun notice() = main.supportFragmentManager.fragments.filterIsInstance<CompleteInformationDialogFragment>().lastOrNull { it.dialog?.isShowing == true }
        waitFor("blocking dialog") { notice() != null }
        notice()!!.requireView().findViewById<View>(R.id.btnUploadInformation).performClick()
        val hub = reach(InformationAuthenticationActivity::class.java, main)
        waitFor("deposit row") { view<View>(hub, R.id.settingCashPledge).isShown }
        click(hub, R.id.settingCashPledge)
        var intent: Intent? = null
        // The deposit screen is only recorded as a started intent, so the test pulls that intent
        // from the queue and builds the activity from it.
        waitFor("deposit screen") { intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == CashPledgeActivity::class.java.name }; intent != null }
        val controller = Robolectric.buildActivity(CashPledgeActivity::class.java, intent).setup()
        val cash = controller.get()
        // the recharge panel slides in once the server's deposit is known
        waitFor("deposit") { text(cash, R.id.tvCashPledgeContent) == "还需充值 ¥100.00" }
        // With nothing paid, the deposit reads 0.00 and the refund button is disabled.
        assertEquals("0.00", text(cash, R.id.tvDeposit))
        assertFalse(view<View>(cash, R.id.tvRetreatDeposit).isEnabled)

        click(cash, R.id.tvPay)
        // Without the payment app installed, the first tap only shows a toast and starts nothing.
        waitFor("no payment app") { lastToast() == "未安装支付宝应用" }
        installPaymentApp()
        // The 600 ms sleep comes between the two taps on the pay button.
        SystemClock.sleep(600)
        click(cash, R.id.tvPay)
        waitFor("question") { inDialog<View>(R.id.tvPositive) != null }
        // The seed already holds a recharge in progress, so the app asks before starting another.
        assertEquals("系统检测有一笔充值处理中，\n是否继续充值？", inDialog<TextView>(R.id.tvContent)!!.text.toString())
        tapInDialog(R.id.tvPositive)
        var pay: Intent? = null
        waitFor("payment app") { pay = paymentIntent(); pay != null }
        // Needs at least two recharges: the first, seeded one ends in state 6, the new one is in
        // state 0 with amount 100.0.
        val (first, second) = backend.server.withState { recharges.toList() }
        assertEquals(listOf(6, 0, 100.0), listOf(first.state, second.state, second.amount))
        assertEquals("alipayqr", pay!!.data!!.scheme)
        // The intent's alipayqr: URI carries the code in its qrcode parameter, which must be the
        // server's pay page for the new recharge.
        val codeUrl = pay!!.data.toString().substringAfter("qrcode=")
        assertEquals("${backend.server.url}/pay/${second.id}", codeUrl)

        // the payment app's part: it opens the code's page and pays; then the rider comes back
        OkHttpClient().newCall(okhttp3.Request.Builder().url(codeUrl).build()).execute().use { assertTrue(it.body()!!.string().contains("支付成功")) }
        // Pausing, stopping and resuming the screen as when the rider returns; the deposit must
        // then read 100.00, the refund button turn on and the server mark the rider activated.
        controller.pause().stop().restart().start().resume()
        waitFor("deposit paid") { text(cash, R.id.tvDeposit) == "100.00" }
        assertTrue(view<View>(cash, R.id.tvRetreatDeposit).isEnabled)
        assertTrue(user(LI).activated)
    }

    @Test
    fun depositRefundSetsAPayPasswordFirstAndGoesToTheChosenCard() {
        // No pay password, so the refund must set one first; a second card with a Luhn-completed
        // number is appended, reusing the first card's image.
        val second = backend.server.withState {
            val u = user(ZHANG).apply { payPassword = null }
            Card(nextId(), u.id, withLuhn("621700000123456789"), "建设银行", "张三", u.cards[0].image, now()).also { u.cards += it }
        }
        // an activated rider: the wallet's deposit figure opens the deposit screen
        val main = signIn(ZHANG)
        // From the main screen to the personal screen, the wallet (a RouterActivity) and its
        // deposit figure, which opens the deposit screen.
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.tvIncomeToday)
        val wallet = reach(RouterActivity::class.java, personal)
        waitFor("wallet") { text(wallet, R.id.text_deposit) == "100.00" }
        click(wallet, R.id.text_deposit)
        val cash = reach(CashPledgeActivity::class.java, wallet)
        waitFor("deposit") { text(cash, R.id.tvDeposit) == "100.00" }

        click(cash, R.id.tvRetreatDeposit)
        // The first refund tap asks for an SMS code; the code the server sent is typed into the
        // dialog.
        waitFor("verification") { inDialog<View>(R.id.text_getCode) != null }
        tapInDialog(R.id.text_getCode)
        waitFor("sms") { backend.server.withState { lastSmsCode(ZHANG) } != null }
        inDialog<TextView>(R.id.edit_code)!!.text = backend.server.withState { lastSmsCode(ZHANG) }
        tapInDialog(R.id.btn_next)
        waitFor("set password") { inDialog<View>(R.id.edit_newpwd) != null }
        // The same six digits twice; the server must store their md5.
        inDialog<TextView>(R.id.edit_newpwd)!!.text = "135790"
        inDialog<TextView>(R.id.edit_confirmpwd)!!.text = "135790"
        tapInDialog(R.id.btn_next)
        waitFor("password set") { lastToast() == "支付密码设置成功" }
        assertEquals(md5("135790"), user(ZHANG).payPassword)

        // The 600 ms sleep comes before the second refund tap.
        SystemClock.sleep(600)
        click(cash, R.id.tvRetreatDeposit)
        waitFor("refund dialog") { inDialog<View>(R.id.tvConfirmWithDraw) != null }
        // the wallet cached its first card; the label opens the card list to choose another
        assertEquals("工商银行(${user(ZHANG).cards[0].cardNo.takeLast(4)})", inDialog<TextView>(R.id.tvBlankTitle)!!.text.toString())
        tapInDialog(R.id.tvBlankTitle)
        val cards = reach(RouterActivity::class.java, cash)
        val list = view<RecyclerView>(cards, R.id.recyclerview)
        // Position 1 is the card appended above, as the list follows the rider's two cards.
        waitFor("cards") { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Choosing a card closes the list and the dialog's label changes to the second card.
        waitFor("chosen") { cards.isFinishing && inDialog<TextView>(R.id.tvBlankTitle)!!.text.toString() == "建设银行(${second.cardNo.takeLast(4)})" }
        // A wrong password first gets an error toast; the right one submits the refund.
        for ((password, answer) in listOf("123456" to "支付密码错误", "135790" to "提现申请已提交，请等候审核")) {
            inDialog<TextView>(R.id.edit_password)!!.text = password
            tapInDialog(R.id.tvConfirmWithDraw)
            waitFor(answer) { lastToast() == answer }
        }
        // The newest withdrawal must be type 1, on the second card, for 100.0; the server deposit
        // drops to 0 and the screen follows with the refund button off.
        val w = backend.server.withState { withdrawals.last() }
        assertEquals(listOf(1, second.id, 100.0), listOf(w.type, w.card.id, w.amount))
        assertEquals(0.0, user(ZHANG).deposit, 0.0)
        waitFor("deposit refreshed") { text(cash, R.id.tvDeposit) == "0.00" }
        assertFalse(view<View>(cash, R.id.tvRetreatDeposit).isEnabled)
    }

    companion object {
        /**
         * Phone numbers of seeded riders; PAY_APP is the payment app's package name, used both to
         * install it and to pick its intent.
         */
        const val ZHANG = "13800000001"
        const val LI = "13800000002"
        const val PAY_APP = "com.eg.android.AlipayGphone"
    }
}
