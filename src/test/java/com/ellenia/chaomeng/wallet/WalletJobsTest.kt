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
import stubserver.User
import stubserver.Withdrawal
import stubserver.md5
import stubserver.monthStart
import stubserver.withLuhn
import java.io.File
import java.util.Base64
import java.util.Calendar

/**
 * The legacy wallet screens: wallet, income bill, withdrawal and its history, bank cards, pay password.
 * On a phone-sized screen: on Robolectric's default 470 px the wallet's header leaves its bill list no height.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class WalletJobsTest {

    @get:Rule
    val backend = Backend()

    private val zhang: User get() = backend.server.withState { userByPhone(ZHANG)!! }

    /** From the start: sign in, open the personal center, tap today's income: the wallet, once loaded. */
    private fun openWallet(phone: String = ZHANG): Activity {
        val main = signIn(phone)
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.tvIncomeToday)
        val wallet = reach(RouterActivity::class.java, personal)
        waitFor("wallet") { text(wallet, R.id.text_go) != "去绑定" || zhang.cards.isEmpty() }
        return wallet
    }

    /** The wallet's 去提现: the withdraw page. */
    private fun openWithdraw(wallet: Activity): Activity {
        click(wallet, R.id.text_go_withdrawal)
        waitFor("withdraw page") { shown(wallet, R.id.btn_withdraw) }
        return wallet
    }

    private fun text(activity: Activity, id: Int) = view<TextView>(activity, id).text.toString()

    private fun shown(activity: Activity, id: Int) = try { view<View>(activity, id); true } catch (e: AssertionError) { false }

    /** Taps [id] again later than the app's double-tap guard (500 ms). */
    private fun tapAgain(activity: Activity, id: Int) {
        SystemClock.sleep(600)
        click(activity, id)
    }

    /** Taps the shown view whose text is [label] (a toolbar's menu item, a tab...). */
    private fun tapText(activity: Activity, label: String) {
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == label) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        (find(activity.window.decorView) ?: throw AssertionError("no \"$label\" shown")).performClick()
        waitFor { true }
    }

    /** The view with [id] in the dialog on top. */
    private fun <T : View> inDialog(id: Int): T =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }?.findViewById(id)
            ?: throw AssertionError("no dialog shows ${app.resources.getResourceEntryName(id)}")

    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size

    /** Taps row [i] of [list], scrolling it into view first. */
    private fun tapRow(list: RecyclerView, i: Int) {
        list.scrollToPosition(i)
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        waitFor { true }
    }

    private fun rowText(list: RecyclerView, i: Int, id: Int): String {
        list.scrollToPosition(i)
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /** The four bill pages of the wallet, in tab order. */
    private fun bills(wallet: Activity): List<IncomeBillFragment> =
        (wallet as FragmentActivity).supportFragmentManager.fragments.first { it is WalletFragment }
            .childFragmentManager.fragments.filterIsInstance<IncomeBillFragment>()
            .sortedBy { it.requireArguments().getInt(IncomeBillFragment.KEY_ORDER_TYPE) }

    private fun IncomeBillFragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerview)
    private fun IncomeBillFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Answers the photo picker the app opened from [activity] with a small PNG from the device. */
    private fun answerPicker(activity: Activity) {
        val request = shadowOf(activity).nextStartedActivityForResult!!
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        val file = File(app.getExternalFilesDir(null), "card.png").apply { writeBytes(PNG) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Taps [day] of [year]-[month] (1..12) in the shown calendar, turning its months with the arrows. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        val calendar = inDialog<CalendarView>(R.id.calendar_view)
        val (shownYear, shownMonth) = Regex("(\\d+)年(\\d+)月").find(inDialog<TextView>(R.id.text_calendar).text)!!.destructured
        var turns = (year * 12 + month) - (shownYear.toInt() * 12 + shownMonth.toInt())
        while (turns != 0) {
            SystemClock.sleep(600)
            inDialog<View>(if (turns > 0) R.id.img_calendar_right else R.id.img_calendar_left).performClick()
            turns += if (turns > 0) -1 else 1
        }
        waitFor("calendar laid out") { calendar.width > 0 }
        val first = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val index = first + day - 1
        val density = app.resources.displayMetrics.density
        val cell = (calendar.width - calendar.paddingLeft - calendar.paddingRight) / 7f
        val row = (calendar.height - calendar.paddingTop - calendar.paddingBottom - 30 * density) / 6f
        val x = calendar.paddingLeft + cell * (index % 7 + 0.5f)
        val y = calendar.paddingTop + 30 * density + row * (index / 7 + 0.5f)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        waitFor { true }
    }

    @Test
    fun walletShowsBalanceDepositPendingIncomeAndCards() {
        backend.server.withState { ledger += Entry(nextId(), zhang.id, "INCOME", 12.5, now()).also { it.availableAt = now() + 3_600_000 } }
        val wallet = openWallet()
        assertEquals("256.50", text(wallet, R.id.text_balance))
        assertEquals("100.00", text(wallet, R.id.text_deposit))
        assertEquals("账上余额(元)  (尚有12.50元凌晨6点后入账)", text(wallet, R.id.text_yue))
        assertEquals("已绑定1张", text(wallet, R.id.text_go))
    }

    @Test
    fun incomeBillTabsShowTheirScopePageByPageAndOpenOrders() {
        backend.server.withState { repeat(12) { ledger += Entry(nextId(), zhang.id, "INCOME", 5.0, now() - it * 1000L, null, "CMT$it") } }
        val wallet = openWallet()
        val (today, week, month, history) = bills(wallet)
        waitFor("today's first page") { rows(today.list()) == 10 }
        assertEquals("总收入：￥60.00", today.text(R.id.text_total_income))
        today.list().scrollToPosition(9)
        waitFor("today's second page") { rows(today.list()) == 12 }
        assertEquals("收入-已到账", rowText(today.list(), 11, R.id.text_desc))

        // the seeded incomes of the last two days and a withdrawal three days ago
        waitFor("week") { week.text(R.id.text_total_income) == "总收入：￥74.00" }
        assertEquals("总取出：￥100.00", week.text(R.id.text_total_extract))
        val monthIncome = backend.server.withState { ledger.filter { it.userId == zhang.id && it.kind == "INCOME" && it.time >= monthStart(now()) }.sumOf { it.amount } }
        waitFor("month") { month.text(R.id.text_total_income) == "总收入：￥%.2f".format(monthIncome) }

        tapText(wallet, "历史")
        assertEquals(3, view<androidx.viewpager.widget.ViewPager>(wallet, R.id.view_pager).currentItem)
        waitFor("history") { rows(history.list()) == 10 }
        history.list().scrollToPosition(9)
        waitFor("history's second page") { rows(history.list()) == 15 }
        assertEquals("提现成功", rowText(history.list(), 14, R.id.text_desc))
        tapRow(history.list(), 14)
        assertNull(shadowOf(app).nextStartedActivity)
        val orderNo = rowText(history.list(), 12, R.id.text_orderNum).removePrefix("订单号：")
        tapRow(history.list(), 12)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(backend.server.withState { orderByNo(orderNo)!!.id.toString() }, detail.getStringExtra("orderid"))
    }

    @Test
    fun withdrawalGoesToTheFirstCardWithTheMd5PasswordAndShowsInTheHistory() {
        val wallet = openWithdraw(openWallet())
        val card = zhang.cards[0]
        assertEquals("256.50", text(wallet, R.id.text_withdrawal))
        assertEquals("中国工商银行", text(wallet, R.id.text_bank))
        assertEquals("**** **** **** ${card.cardNo.takeLast(4)}", text(wallet, R.id.text_cardNo))
        type(wallet, R.id.edit_money, "50")
        type(wallet, R.id.edit_pwd, "123456")
        click(wallet, R.id.btn_withdraw)
        waitFor("withdrawal") { lastToast() == "您的提现申请已提交，请等待系统审核" }
        waitFor("new balance") { text(wallet, R.id.text_withdrawal) == "206.50" }
        val w = backend.server.withState { withdrawals.last() }
        assertEquals(listOf(2, card.id, 50.0, 2), listOf(w.type, w.card.id, w.amount, w.state))

        tapText(wallet, "提现记录")
        val list = view<RecyclerView>(wallet, R.id.recyclerview)
        waitFor("history") { rows(list) == 2 }
        assertEquals("处理中", rowText(list, 0, R.id.tvStatus))
        assertEquals("￥50.00", rowText(list, 0, R.id.text_money))
        assertEquals("工商银行(${card.cardNo.takeLast(4)})", rowText(list, 0, R.id.text_title))
        assertEquals("已到账", rowText(list, 1, R.id.tvStatus))
    }

    @Test
    fun withdrawalChecksAmountAndPasswordAndTheServerRefusesWhatItMust() {
        val wallet = openWithdraw(openWallet())
        click(wallet, R.id.btn_withdraw)
        assertEquals("请输入提现金额", lastToast())
        type(wallet, R.id.edit_money, "9.99")
        tapAgain(wallet, R.id.btn_withdraw)
        assertEquals("提现金额最低10元起", lastToast())
        type(wallet, R.id.edit_money, "20")
        tapAgain(wallet, R.id.btn_withdraw)
        assertEquals("支付密码不能为空", lastToast())
        type(wallet, R.id.edit_pwd, "12345")
        tapAgain(wallet, R.id.btn_withdraw)
        assertEquals("请输入6位字符密码", lastToast())
        type(wallet, R.id.edit_pwd, "654321")
        tapAgain(wallet, R.id.btn_withdraw)
        waitFor("wrong password") { lastToast() == "支付密码错误" }
        type(wallet, R.id.edit_money, "300")
        type(wallet, R.id.edit_pwd, "123456")
        tapAgain(wallet, R.id.btn_withdraw)
        waitFor("too much") { lastToast() == "可提现余额不足" }
        assertEquals(256.5, zhang.balance, 0.001)
        assertEquals(1, backend.server.withState { withdrawals.size })
    }

    @Test
    fun historyDateRangeIsCheckedAndAWiderRangeLoadsPageByPage() {
        backend.server.withState {
            val card = zhang.cards[0]
            repeat(11) { withdrawals += Withdrawal(nextId(), zhang.id, 2, 20.0 + it, card, now() - 20 * 86_400_000L - it, "WOLD$it").also { w -> w.state = 0 } }
        }
        val wallet = openWithdraw(openWallet())
        tapText(wallet, "提现记录")
        val list = view<RecyclerView>(wallet, R.id.recyclerview)
        waitFor("last 7 days") { rows(list) == 1 }

        val now = Calendar.getInstance()
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        val previous = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        click(wallet, R.id.text_start_time)
        pickDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, 1)
        assertEquals("开始时间不得大于结束时间", lastToast())
        pickDate(previous.get(Calendar.YEAR), previous.get(Calendar.MONTH) + 1, 1)
        assertEquals("${previous.get(Calendar.YEAR)}-${previous.get(Calendar.MONTH) + 1}-1", text(wallet, R.id.text_start_time))
        waitFor("wider range") { rows(list) == 10 }
        list.scrollToPosition(9)
        waitFor("second page") { rows(list) == 12 }
        assertEquals("提现失败", rowText(list, 11, R.id.tvStatus))

        click(wallet, R.id.text_end_time)
        val before = Calendar.getInstance().apply { add(Calendar.MONTH, -2) }
        pickDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1, 1)
        assertEquals("结束时间不得小于开始时间", lastToast())
        assertEquals(now.get(Calendar.DAY_OF_MONTH), text(wallet, R.id.text_end_time).substringAfterLast('-').toInt())
    }

    @Test
    fun aBankCardIsAddedWithTheBankTheServerNamesAndItsPhoto() {
        val wallet = openWallet()
        click(wallet, R.id.text_go)
        val list = view<RecyclerView>(wallet, R.id.recyclerview)
        waitFor("cards") { rows(list) == 1 }
        assertEquals("工商银行", rowText(list, 0, R.id.text_bank))

        tapText(wallet, "添加银行卡")
        waitFor("add page") { shown(wallet, R.id.btn_submit) }
        val number = withLuhn("622848040256489001")
        type(wallet, R.id.edit_user, "张三")
        type(wallet, R.id.edit_num, number)
        waitFor("bank") { text(wallet, R.id.edit_bank_name) == "农业银行" }
        val slot = view<ImageView>(wallet, R.id.img_upload)
        val empty = slot.drawable
        click(wallet, R.id.img_upload)
        answerPicker(wallet)
        waitFor("photo uploaded") { slot.drawable !== empty }
        click(wallet, R.id.btn_submit)
        waitFor("card saved") { lastToast() == "银行卡绑定成功" }

        val card = zhang.cards.last()
        assertEquals(listOf(number, "农业银行", "张三"), listOf(card.cardNo, card.cardName, card.holder))
        assertEquals(PNG.toList(), backend.server.withState { files[card.image.substringAfterLast("/files/")]!!.bytes.toList() })
        waitFor("list reloaded") { rows(view(wallet, R.id.recyclerview)) == 2 }
        assertEquals("农业银行", rowText(view(wallet, R.id.recyclerview), 1, R.id.text_bank))
    }

    @Test
    fun addingACardNeedsEveryFieldAndABankThatMatchesTheNumber() {
        val wallet = openWallet()
        click(wallet, R.id.text_go)
        waitFor("cards") { rows(view(wallet, R.id.recyclerview)) == 1 }
        tapText(wallet, "添加银行卡")
        waitFor("add page") { shown(wallet, R.id.btn_submit) }
        click(wallet, R.id.btn_submit)
        assertEquals("持卡人不能为空", lastToast())
        type(wallet, R.id.edit_user, "张三")
        tapAgain(wallet, R.id.btn_submit)
        assertEquals("卡号不能为空", lastToast())
        // 15 digits: too short for the server to name the bank
        type(wallet, R.id.edit_num, "622848040256489")
        tapAgain(wallet, R.id.btn_submit)
        assertEquals("所属银行不能为空", lastToast())

        // the supported banks, picked by hand
        type(wallet, R.id.edit_num, withLuhn("622848040256489001"))
        waitFor("bank") { text(wallet, R.id.edit_bank_name) == "农业银行" }
        click(wallet, R.id.edit_bank_name)
        waitFor("bank list") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.ry_bank) != null } }
        val banks = inDialog<RecyclerView>(R.id.ry_bank)
        waitFor("banks") { rows(banks) == 7 }
        assertEquals("建设银行", rowText(banks, 1, R.id.text_bank))
        tapRow(banks, 1)
        assertEquals("建设银行", text(wallet, R.id.edit_bank_name))
        tapAgain(wallet, R.id.btn_submit)
        assertEquals("请上传银行卡图片", lastToast())
        click(wallet, R.id.img_upload)
        answerPicker(wallet)
        val uploads = backend.server.withState { files.size }
        waitFor("photo uploaded") { backend.server.withState { files.size } > uploads }
        waitFor("refused") { tapAgain(wallet, R.id.btn_submit); lastToast() == "卡号与所属银行不符" }
        assertEquals(1, zhang.cards.size)
    }

    @Test
    fun aCardChosenOnTheWithdrawPageReceivesTheWithdrawal() {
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
        backend.server.withState { zhang.payPassword = null }
        val wallet = openWithdraw(openWallet())
        waitFor("verification") { try { inDialog<View>(R.id.btn_next); true } catch (e: AssertionError) { false } }
        assertEquals("绑定手机：138****0001", inDialog<TextView>(R.id.text_phone).text.toString())
        inDialog<View>(R.id.text_getCode).performClick()
        waitFor("sms") { backend.server.withState { lastSmsCode(ZHANG) } != null }
        inDialog<TextView>(R.id.edit_code).text = backend.server.withState { lastSmsCode(ZHANG) }
        inDialog<View>(R.id.btn_next).performClick()
        waitFor("set password") { try { inDialog<View>(R.id.edit_newpwd); true } catch (e: AssertionError) { false } }
        inDialog<TextView>(R.id.edit_newpwd).text = "246810"
        inDialog<TextView>(R.id.edit_confirmpwd).text = "246810"
        inDialog<View>(R.id.btn_next).performClick()
        waitFor("password set") { lastToast() == "支付密码设置成功" }
        assertEquals(md5("246810"), zhang.payPassword)

        type(wallet, R.id.edit_money, "10")
        type(wallet, R.id.edit_pwd, "246810")
        click(wallet, R.id.btn_withdraw)
        waitFor("withdrawal") { lastToast() == "您的提现申请已提交，请等待系统审核" }
    }

    @Test
    fun payPasswordNeedsTheRightCodeAndTwoEqualEntries() {
        backend.server.withState { zhang.payPassword = null }
        openWithdraw(openWallet())
        waitFor("verification") { try { inDialog<View>(R.id.btn_next); true } catch (e: AssertionError) { false } }
        inDialog<View>(R.id.btn_next).performClick()
        assertEquals("验证码不能为空", lastToast())
        inDialog<View>(R.id.text_getCode).performClick()
        waitFor("sms") { backend.server.withState { lastSmsCode(ZHANG) } != null }
        inDialog<TextView>(R.id.edit_code).text = "000000".takeIf { it != backend.server.withState { lastSmsCode(ZHANG) } } ?: "111111"
        SystemClock.sleep(600)
        inDialog<View>(R.id.btn_next).performClick()
        waitFor("wrong code") { lastToast() == "验证码错误" }

        inDialog<TextView>(R.id.edit_code).text = backend.server.withState { lastSmsCode(ZHANG) }
        SystemClock.sleep(600)
        inDialog<View>(R.id.btn_next).performClick()
        waitFor("set password") { try { inDialog<View>(R.id.edit_newpwd); true } catch (e: AssertionError) { false } }
        inDialog<View>(R.id.btn_next).performClick()
        assertEquals("密码不能为空", lastToast())
        inDialog<TextView>(R.id.edit_newpwd).text = "246810"
        inDialog<TextView>(R.id.edit_confirmpwd).text = "246811"
        SystemClock.sleep(600)
        inDialog<View>(R.id.btn_next).performClick()
        assertEquals("两次密码必须保持一致", lastToast())
        assertNull(zhang.payPassword)
    }

    companion object {
        const val ZHANG = "13800000001"

        /** A 1x1 PNG, as a photo the gallery hands over. */
        val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
    }
}
