/*
 * Drives the wallet screens end to end under Robolectric against the server held by the Backend
 * rule. Each test seeds or changes server state through withState, reaches the wallet by signing
 * in and tapping through the personal center, works the UI with the helpers below, and checks both
 * the shown text and the server's records. The tests rely on the seeded account already having a
 * balance, a deposit, one bound card and a pay password, which the assertions pin. tapAgain and
 * tapInDialog sleep before tapping so the app's double-tap guard lets the tap through. waitFor
 * polls until asynchronous loads have landed.
 */
package com.ellenia.chaomeng.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.signIn
import com.ellenia.chaomeng.TestSupport.type
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.incomebill.IncomeBillFragment
import com.ellenia.chaomeng.module.detail.OrderDetailActivity
import com.ellenia.chaomeng.model.WalletOrder
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.haibin.calendarview.CalendarView
import com.zaldelor.architecture.ui.RouterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.Card
import stubserver.Entry
import stubserver.Withdrawal
import stubserver.md5
import stubserver.monthStart
import stubserver.withLuhn
import java.io.File
import java.util.Base64
import java.util.Calendar

/**
 * The legacy wallet screens: wallet, income bill, withdrawal and its history, bank cards, pay password.
 * On a phone-sized screen: Robolectric's default 470 px leave the wallet's bill list no height.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class WalletJobsTest {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own rule and server;
     * server state is read and changed only through backend.server.withState.
     */
    @get:Rule
    val backend = Backend()

    /**
     * This is a getter, so every use looks the user up again inside withState; the !! fails the
     * test at once if the seeded account is missing.
     */
    private val zhang get() = backend.server.withState { userByPhone("13800000001")!! }

    /** From the start: sign in, the personal center, today's income: the wallet, once loaded. */
    private fun openWallet(): Activity {
        val main = signIn("13800000001")
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.tvIncomeToday)
        // The wallet page is hosted by RouterActivity. It counts as loaded once the card line
        // starts with the bound prefix, which the tests take as the sign that the server has
        // answered.
        return reach(RouterActivity::class.java, personal).also { w -> waitFor("wallet") { text(w, R.id.text_go).startsWith("已绑定") } }
    }

    /** The wallet's 去提现. */
    private fun openWithdraw(wallet: Activity) = wallet.also { click(it, R.id.text_go_withdrawal); waitFor("withdraw page") { shown(it, R.id.btn_withdraw) } }

    private fun text(activity: Activity, id: Int) = view<TextView>(activity, id).text.toString()

    /**
     * A lookup that throws counts as not shown, so absence gives false instead of failing the
     * test.
     */
    private fun shown(activity: Activity, id: Int) = runCatching { view<View>(activity, id) }.isSuccess

    /** Taps [id] later than the app's double-tap guard (500 ms) allows. */
    private fun tapAgain(activity: Activity, id: Int) = SystemClock.sleep(600).also { click(activity, id) }

    /** Taps the shown view whose text is [label] (a toolbar's menu item, a tab). */
    private fun tapText(activity: Activity, label: String) {
        // Searches depth first from the given view. A subtree that is not shown is skipped whole,
        // and the first TextView in child order whose text equals the label exactly wins.
        fun find(v: View): View? = if (!v.isShown) null else if (v is TextView && v.text.toString() == label) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! fails the test if no shown view carries the label; the waitFor with a condition
        // that is always true serves as a settle step after the click.
        find(activity.window.decorView)!!.performClick()
        waitFor { true }
    }

    /** The view with [id] in the dialog on top, if one shows it. */
    private fun <T : View> inDialog(id: Int): T? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }?.findViewById(id)

    /**
     * Sleeps past the 500 ms guard, settles, clicks the matching view in the top dialog, then
     * settles again; the !! fails if no shown dialog holds that id.
     */
    private fun tapInDialog(id: Int) = SystemClock.sleep(600).also { waitFor { true }; inDialog<View>(id)!!.performClick(); waitFor { true } }

    /**
     * Counts the adapter's data rather than the laid-out children, so rows not yet scrolled into
     * view count too; the cast assumes each list here uses BaseQuickAdapter.
     */
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size

    private fun row(list: RecyclerView, i: Int): View {
        // A RecyclerView only has view holders for laid-out positions, so the list scrolls first
        // and then waits for the layout pass to create the holder.
        list.scrollToPosition(i)
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun rowText(list: RecyclerView, i: Int, id: Int) = row(list, i).findViewById<TextView>(id).text.toString()

    private fun tapRow(list: RecyclerView, i: Int) = row(list, i).performClick().also { waitFor { true } }

    /** The wallet's four bill pages, in tab order. */
    private fun bills(wallet: Activity) = (wallet as FragmentActivity).supportFragmentManager.fragments.first { it is WalletFragment }
        .childFragmentManager.fragments.filterIsInstance<IncomeBillFragment>().sortedBy { it.requireArguments().getInt(IncomeBillFragment.KEY_ORDER_TYPE) }

    /** Pulls [page]'s list down, as the rider does: the refresh layout tells its listener. */
    private fun pull(page: IncomeBillFragment) {
        // The listener is read from SwipeRefreshLayout's private mListener field by reflection and
        // called directly, so a refresh runs without a drag gesture; renaming that field in the
        // library breaks this.
        val layout = page.requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun IncomeBillFragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerview)
    private fun IncomeBillFragment.total() = requireView().findViewById<TextView>(R.id.text_total_income).text.toString()

    /** Answers the photo picker the app opened with a PNG from the device (the picker is the host's). */
    private fun answerPicker(activity: Activity) {
        // Each call consumes the oldest recorded start-for-result, so repeated calls answer
        // requests in order; the !! fails when the app started none.
        val request = shadowOf(activity).nextStartedActivityForResult!!
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        // writeBytes overwrites any earlier card.png, so a repeated call hands over the same
        // bytes.
        val file = File(app.getExternalFilesDir(null), "card.png").apply { writeBytes(PNG) }
        // Delivers RESULT_OK with the file's Uri as data, the shape a picker's answer takes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** In the shown calendar, turns [months] from the current month with the arrows and taps its 1st. */
    private fun pickFirstOf(months: Int) {
        // Reads the year and month shown in the calendar's header; the !! calls fail if the dialog
        // or the header pattern is missing.
        val (y, m) = Regex("(\\d+)年(\\d+)月").find(inDialog<TextView>(R.id.text_calendar)!!.text)!!.destructured
        val date = Calendar.getInstance().apply { add(Calendar.MONTH, months); set(Calendar.DAY_OF_MONTH, 1) }
        // Both sides are counted as year × 12 + month. Calendar.MONTH is zero-based, hence the +1
        // to match the header's one-based month. Example: the header shows month 12 of year Y and
        // the target is month index 0 of Y+1, giving (Y+1)×12+0+1 − (Y×12+12) = 1, which is one
        // turn right.
        var turns = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH) + 1 - (y.toInt() * 12 + m.toInt())
        // Each tap moves one month, and turns steps toward zero by its own sign, so the loop ends
        // after |turns| taps.
        while (turns != 0) tapInDialog(if (turns > 0) R.id.img_calendar_right else R.id.img_calendar_left).also { turns -= Integer.signum(turns) }
        val grid = inDialog<CalendarView>(R.id.calendar_view)!!
        // DAY_OF_WEEK is 1 for Sunday, so this takes the calendar's first column to be Sunday.
        val column = date.get(Calendar.DAY_OF_WEEK) - 1
        // A band 30 dp high at the top is taken to be the week-day header.
        val week = 30 * app.resources.displayMetrics.density
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // x is the middle of the day's column. y lands half a row into the area below the
            // header, split into six week rows: (height − header) / 12 is half of one sixth. The
            // 1st always falls in the first week row, so that row is the right one.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, grid.width / 7f * (column + 0.5f), week + (grid.height - week) / 12f, 0))
        waitFor { true }
    }

    @Test
    fun walletShowsBalanceDepositPendingIncomeAndCards() {
        // Adds a 12.50 income that only becomes available an hour from now; the label reports it
        // as still pending, and the balance below leaves it out.
        backend.server.withState { ledger += Entry(nextId(), zhang.id, "INCOME", 12.5, now()).also { it.availableAt = now() + 3_600_000 } }
        val wallet = openWallet()
        assertEquals("256.50", text(wallet, R.id.text_balance))
        assertEquals("100.00", text(wallet, R.id.text_deposit))
        assertEquals("账上余额(元)  (尚有12.50元凌晨6点后入账)", text(wallet, R.id.text_yue))
        assertEquals("已绑定1张", text(wallet, R.id.text_go))
    }

    @Test
    fun incomeBillTabsShowTheirScopePageByPageAndOpenOrders() {
        // Twelve incomes of 5.00, a second apart, each with its own order number and all of today:
        // 12 × 5 = 60, which is today's total.
        backend.server.withState { repeat(12) { ledger += Entry(nextId(), zhang.id, "INCOME", 5.0, now() - it * 1000L, null, "CMT$it") } }
        val wallet = openWallet()
        // The destructuring relies on bills sorting the four pages by order type, which is tab
        // order.
        val (today, week, month, history) = bills(wallet)
        // The first page holds 10 rows; scrolling to row 9, the last one, loads the remaining 2.
        waitFor("today's first page") { rows(today.list()) == 10 }
        assertEquals("总收入：￥60.00", today.total())
        today.list().scrollToPosition(9)
        waitFor("today's second page") { rows(today.list()) == 12 }
        // the seeded incomes of the last two days and a withdrawal three days ago
        waitFor("week") { week.total() == "总收入：￥74.00" }
        assertEquals("总取出：￥100.00", week.requireView().findViewById<TextView>(R.id.text_total_extract).text.toString())
        // The month's expected total is computed from the ledger with the same rule, so the check
        // holds on any day of the month.
        val monthIncome = backend.server.withState { ledger.filter { it.userId == zhang.id && it.kind == "INCOME" && it.time >= monthStart(now()) }.sumOf { it.amount } }
        waitFor("month") { month.total() == "总收入：￥%.2f".format(monthIncome) }

        tapText(wallet, "历史")
        // Index 3 is the history tab.
        assertEquals(3, view<androidx.viewpager.widget.ViewPager>(wallet, R.id.view_pager).currentItem)
        waitFor("history") { rows(history.list()) == 10 }
        history.list().scrollToPosition(9)
        waitFor("history's second page") { rows(history.list()) == 15 }
        assertEquals("提现成功", rowText(history.list(), 14, R.id.text_desc))
        // Drains every activity start recorded so far, so the nextStartedActivity checks below see
        // only what the row taps start.
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        tapRow(history.list(), 14)
        // A withdrawal row opens nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        // Order rows show the order number after a prefix; the detail screen must receive that
        // order's server id as a string extra.
        val orderNo = rowText(history.list(), 12, R.id.text_orderNum).removePrefix("订单号：")
        tapRow(history.list(), 12)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(backend.server.withState { orderByNo(orderNo)!!.id.toString() }, detail.getStringExtra("orderid"))
    }

    @Test
    fun withdrawalIsCheckedSentToTheFirstCardAndListedInTheHistory() {
        val wallet = openWithdraw(openWallet())
        val card = zhang.cards[0]
        waitFor("withdrawable") { text(wallet, R.id.text_withdrawal) == "256.50" }
        assertEquals("中国工商银行", text(wallet, R.id.text_bank))
        assertEquals("**** **** **** ${card.cardNo.takeLast(4)}", text(wallet, R.id.text_cardNo))
        // Each triple holds the amount, the password and the expected toast, tried in order. The
        // cases are: empty amount, below 10, a lone dot that is also refused as below the minimum,
        // a missing password, a five-character password, a wrong password, and more than the
        // 256.50 balance.
        for ((money, password, refusal) in listOf(
            Triple("", "", "请输入提现金额"), Triple("9.99", "", "提现金额最低10元起"), Triple(".", "", "提现金额最低10元起"), Triple("20", "", "支付密码不能为空"),
            Triple("20", "12345", "请输入6位字符密码"), Triple("20", "654321", "支付密码错误"), Triple("300", "123456", "可提现余额不足"))) {
            type(wallet, R.id.edit_money, money)
            type(wallet, R.id.edit_pwd, password)
            tapAgain(wallet, R.id.btn_withdraw)
            waitFor(refusal) { lastToast() == refusal }
        }
        // None of the refused attempts reached the server: the only withdrawal is still the seeded
        // one.
        assertEquals(1, backend.server.withState { withdrawals.size })

        // The password field still holds 123456 from the last case above.
        type(wallet, R.id.edit_money, "50")
        tapAgain(wallet, R.id.btn_withdraw)
        waitFor("withdrawal") { lastToast() == "您的提现申请已提交，请等待系统审核" }
        // 256.50 − 50 = 206.50.
        waitFor("new balance") { text(wallet, R.id.text_withdrawal) == "206.50" }
        val w = backend.server.withState { withdrawals.last() }
        assertEquals(listOf(2, card.id, 50.0), listOf(w.type, w.card.id, w.amount))
        // the week's bills, pulled after the withdrawal, are its first page again: no row twice
        val week = bills(wallet)[1]
        // The week's bills are reloaded after the withdrawal; getting 4 rows with distinct ids
        // shows the reload replaces the first page instead of appending to it.
        pull(week)
        waitFor("week reloaded") { !week.requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh).isRefreshing }
        val ids = (week.list().adapter as BaseQuickAdapter<*, *>).data.map { (it as WalletOrder.Order).id }
        assertEquals(4, ids.size)
        assertEquals(ids.distinct(), ids)

        tapText(wallet, "提现记录")
        val list = view<RecyclerView>(wallet, R.id.recyclerview)
        // Two rows: the new withdrawal on top and the seeded one below it.
        waitFor("history") { rows(list) == 2 }
        assertEquals(listOf("处理中", "￥50.00", "工商银行(${card.cardNo.takeLast(4)})"), listOf(R.id.tvStatus, R.id.text_money, R.id.text_title).map { rowText(list, 0, it) })
        assertEquals("已到账", rowText(list, 1, R.id.tvStatus))
    }

    @Test
    fun historyDateRangeIsCheckedAndAWiderRangeLoadsPageByPage() {
        backend.server.withState {
            // Eleven withdrawals 20 days back, a millisecond apart and all in state 0, so they
            // fall outside the default 7-day range.
            repeat(11) { withdrawals += Withdrawal(nextId(), zhang.id, 2, 20.0, zhang.cards[0], now() - 20 * 86_400_000L - it, "WOLD$it").also { w -> w.state = 0 } }
        }
        val wallet = openWithdraw(openWallet())
        tapText(wallet, "提现记录")
        val list = view<RecyclerView>(wallet, R.id.recyclerview)
        waitFor("last 7 days") { rows(list) == 1 }
        click(wallet, R.id.text_start_time)
        // The 1st of next month is after the end date, so the start is refused.
        pickFirstOf(1)
        assertEquals("开始时间不得大于结束时间", lastToast())
        // The 1st of last month lies at least 28 days back, so the eleven withdrawals from 20 days
        // ago fall inside the range; 10 rows load first, then 11 + 1 = 12.
        pickFirstOf(-1)
        waitFor("wider range") { rows(list) == 10 }
        list.scrollToPosition(9)
        waitFor("second page") { rows(list) == 12 }
        // The last row shows how state 0 is displayed.
        assertEquals("提现失败", rowText(list, 11, R.id.tvStatus))

        val end = text(wallet, R.id.text_end_time)
        click(wallet, R.id.text_end_time)
        // An end date two months back lies before the chosen start, so it is refused and the shown
        // end date stays as it was.
        pickFirstOf(-2)
        assertEquals("结束时间不得小于开始时间", lastToast())
        assertEquals(end, text(wallet, R.id.text_end_time))
    }

    @Test
    fun aBankCardNeedsEveryFieldABankMatchingTheNumberAndAPhoto() {
        val wallet = openWallet()
        click(wallet, R.id.text_go)
        waitFor("cards") { rows(view(wallet, R.id.recyclerview)) == 1 }
        assertEquals("工商银行", rowText(view(wallet, R.id.recyclerview), 0, R.id.text_bank))
        tapText(wallet, "添加银行卡")
        waitFor("add page") { shown(wallet, R.id.btn_submit) }
        // Each step fills one more field and expects the message for the next missing one; earlier
        // fields keep their values. A 15-digit number is too short for the server to be asked for
        // the bank.
        for ((id, value, refusal) in listOf(Triple(R.id.edit_user, "", "持卡人不能为空"), Triple(R.id.edit_user, "张三", "卡号不能为空"),
            // 15 digits: too short for the server to be asked the bank
            Triple(R.id.edit_num, "622848040256489", "所属银行不能为空"))) {
            type(wallet, id, value)
            tapAgain(wallet, R.id.btn_submit)
            assertEquals(refusal, lastToast())
        }
        val number = withLuhn("622848040256489001")
        type(wallet, R.id.edit_num, number)
        // The bank name is filled in from the server's answer for the card number.
        waitFor("bank named by the server") { text(wallet, R.id.edit_bank_name) == "农业银行" }
        tapAgain(wallet, R.id.btn_submit)
        assertEquals("请上传银行卡图片", lastToast())

        val slot = view<ImageView>(wallet, R.id.img_upload)
        // The placeholder drawable is kept so the upload can be detected by a change of identity.
        val empty = slot.drawable
        click(wallet, R.id.img_upload)
        answerPicker(wallet)
        waitFor("photo uploaded") { slot.drawable !== empty }
        // First a bank that doesn't match the number is picked and refused, then the matching bank
        // is picked and the card is bound.
        for ((bank, answer) in listOf("建设银行" to "卡号与所属银行不符", "农业银行" to "银行卡绑定成功")) {
            tapAgain(wallet, R.id.edit_bank_name)
            waitFor("supported banks") { inDialog<RecyclerView>(R.id.ry_bank)?.let { rows(it) } == 7 }
            val banks = inDialog<RecyclerView>(R.id.ry_bank)!!
            tapRow(banks, (0 until 7).first { rowText(banks, it, R.id.text_bank) == bank })
            tapAgain(wallet, R.id.btn_submit)
            waitFor(answer) { lastToast() == answer }
        }
        val card = zhang.cards.last()
        assertEquals(listOf(number, "农业银行", "张三"), listOf(card.cardNo, card.cardName, card.holder))
        // The image URL's part after /files/ is the server's key for the stored file, whose bytes
        // must equal PNG.
        assertEquals(PNG.toList(), backend.server.withState { files[card.image.substringAfterLast("/files/")]!!.bytes.toList() })
        waitFor("list reloaded") { rows(view(wallet, R.id.recyclerview)) == 2 }
        assertEquals("农业银行", rowText(view(wallet, R.id.recyclerview), 1, R.id.text_bank))
    }

    @Test
    fun aCardChosenOnTheWithdrawPageReceivesTheWithdrawal() {
        // A second card is appended straight to the user's card list on the server.
        val second = backend.server.withState {
            Card(nextId(), zhang.id, withLuhn("621700000123456789"), "建设银行", "张三", zhang.cards[0].image, now()).also { zhang.cards += it }
        }
        val wallet = openWallet()
        // money settled meanwhile: the withdraw page shows it once its own refresh has answered
        backend.server.withState { zhang.balance = 300.0 }
        openWithdraw(wallet)
        waitFor("refreshed") { text(wallet, R.id.text_withdrawal) == "300.00" }
        click(wallet, R.id.text_change)
        val list = view<RecyclerView>(wallet, R.id.recyclerview)
        waitFor("cards") { rows(list) == 2 }
        // Tapping a card selects it and returns to the withdraw page, which then shows that card.
        tapRow(list, 1)
        waitFor("back") { shown(wallet, R.id.btn_withdraw) }
        assertEquals("中国建设银行", text(wallet, R.id.text_bank))
        assertEquals("**** **** **** ${second.cardNo.takeLast(4)}", text(wallet, R.id.text_cardNo))
        type(wallet, R.id.edit_money, "10")
        type(wallet, R.id.edit_pwd, "123456")
        click(wallet, R.id.btn_withdraw)
        waitFor("withdrawal") { lastToast() == "您的提现申请已提交，请等待系统审核" }
        assertEquals(second.id, backend.server.withState { withdrawals.last().card.id })
    }

    @Test
    fun withoutAPayPasswordTheWithdrawPageSetsOneAfterAnSmsCheck() {
        // With no pay password, opening the withdraw page first brings up the SMS verification
        // dialog.
        backend.server.withState { zhang.payPassword = null }
        val wallet = openWithdraw(openWallet())
        waitFor("verification") { inDialog<View>(R.id.text_getCode) != null }
        assertEquals("绑定手机：138****0001", inDialog<TextView>(R.id.text_phone)!!.text.toString())
        tapInDialog(R.id.btn_next)
        assertEquals("验证码不能为空", lastToast())
        tapInDialog(R.id.text_getCode)
        waitFor("sms") { backend.server.withState { lastSmsCode(zhang.phone) } != null }
        val code = backend.server.withState { lastSmsCode(zhang.phone)!! }
        // Picks a code that surely differs from the one sent.
        inDialog<TextView>(R.id.edit_code)!!.text = if (code == "000000") "111111" else "000000"
        tapInDialog(R.id.btn_next)
        waitFor("wrong code") { lastToast() == "验证码错误" }
        inDialog<TextView>(R.id.edit_code)!!.text = code
        tapInDialog(R.id.btn_next)
        waitFor("set password") { inDialog<View>(R.id.edit_newpwd) != null }
        tapInDialog(R.id.btn_next)
        assertEquals("密码不能为空", lastToast())
        for ((confirm, answer) in listOf("246811" to "两次密码必须保持一致", "246810" to "支付密码设置成功")) {
            inDialog<TextView>(R.id.edit_newpwd)!!.text = "246810"
            inDialog<TextView>(R.id.edit_confirmpwd)!!.text = confirm
            tapInDialog(R.id.btn_next)
            waitFor(answer) { lastToast() == answer }
        }
        // The server stores the new password as its MD5.
        assertEquals(md5("246810"), zhang.payPassword)

        type(wallet, R.id.edit_money, "10")
        type(wallet, R.id.edit_pwd, "246810")
        click(wallet, R.id.btn_withdraw)
        waitFor("withdrawal") { lastToast() == "您的提现申请已提交，请等待系统审核" }
    }

    /**
     * The same bytes feed the picker's answer and the server-side comparison.
     */
    companion object {
        /** A 1x1 PNG, the photo the gallery hands over. */
        val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
    }
}
