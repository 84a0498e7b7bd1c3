/*
 * Drives the store manager's screens end to end under Robolectric, against the stub server that
 * the Backend rule holds. Each test may first change server state inside backend.server.withState,
 * then signs in, reaches the manage screen through the personal screen, and works on its three
 * tabbed lists (riders, orders, approvals) or on the screens and dialogs they open. It then checks
 * both what the screen shows and what the server stored. Lists are read as the texts of the
 * RecyclerView's laid-out children, so the tall-screen qualifier lets every seeded row be counted.
 * Tabs are found by their fragment's "type" argument, rows by their text, and dialogs by polling
 * the fragment manager until one has a view.
 */
package com.ellenia.chaomeng.module.manage

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker
import com.aigestudio.wheelpicker.widgets.WheelYearPicker
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.TestSupport.type
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.detail.OrderDetailActivity
import com.ellenia.chaomeng.module.order.TransformOrderDialogFragment
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.improveinfo.CompleteRealNameActivity
import com.ellenia.chaomeng.module.personal.statistics.DataStatisticsActivity
import com.ellenia.chaomeng.widget.DataStatisticsGraphView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The store manager's screens (王五, 13800000011, manager of stores 1001 and 1002), driven from the start;
 * on a tall screen, so that every row of a list is laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ManageJobsTest {

    /**
     * JUnit makes a new instance of the test class for each test, so each test gets its own
     * Backend rule instance.
     */
    @get:Rule
    val backend = Backend()

    // ---- the jobs

    @Test
    fun manageShowsTheStoresRidersUnfinishedOrdersAndPendingApprovals() {
        // The store name is polled because the store list arrives asynchronously, and the riders
        // check only makes sense once the first store has been named.
        val manage = openManage()
        waitFor("first store") { view<TextView>(manage, R.id.tvAllShop).text.toString() == "蜜蜂生鲜(科技园店)" }
        // rows() reads the list again on every call, so each condition inside waitFor sees the
        // rows as laid out at that moment.
        waitFor("riders") { rows(manage, RIDERS).any { "陈十" in it } && rows(manage, RIDERS).any { "赵六" in it } }
        // Choosing the orders tab marks its label selected at once. The list of the first store's
        // seeded orders (5 rows) is then waited for.
        click(manage, R.id.tvOrderInfo)
        assertTrue(view<View>(manage, R.id.tvOrderInfo).isSelected)
        waitFor("orders") { rows(manage, ORDERS).size == 5 }
        // Each row is the list of its texts, so one row holding both the address and the rider's
        // name ties that order to that rider.
        assertTrue(rows(manage, ORDERS).any { "深圳市南山区海天一色雅居" in it && "陈十" in it })
        // The approvals tab holds two kinds of row, a rider application and an order appeal, told
        // apart by their label text.
        click(manage, R.id.tvPendingReview)
        waitFor("approvals") { rows(manage, REVIEWS).size == 2 }
        assertTrue(rows(manage, REVIEWS).any { "骑手审核" in it && "赵六" in it })
        assertTrue(rows(manage, REVIEWS).any { "订单审核" in it && "陈十" in it })
    }

    @Test
    fun managerTransfersAnOrderToARiderById() {
        // withState returns its block's value, so the order and the target rider are read from the
        // server before the UI is touched. This lets the test compare the order number and, later,
        // the rider id.
        val manage = openManage()
        val order = backend.server.withState { orders.values.first { it.receiverName == "郑女士" } }
        val zhao = backend.server.withState { userByPhone("13800000012")!! }
        val detail = openOrder(manage, "深圳市南山区海天一色雅居")
        // rightText reads the right-hand text of a setting row; waiting for the full order number
        // shows the detail has loaded.
        waitFor("full order number") { rightText(detail, R.id.settingOrderId) == order.orderNo }
        // layoutManager holds the transfer buttons; it is asserted to be shown on the manager's
        // detail screen.
        assertTrue(view<View>(detail, R.id.layoutManager).isShown)
        click(detail, R.id.tvTransformOrderById)
        val dialog = dialog(detail, TransformOrderDialogFragment::class.java)
        // The dialog takes the rider's userCode, while the server is later checked by the internal
        // id of the same user.
        dialog.requireView().findViewById<EditText>(R.id.edit_id).setText(zhao.userCode)
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // The server changes first; then the detail screen finishes, and the manage list reloads
        // with the new rider's name on the same address.
        waitFor("transferred") { backend.server.withState { order(order.id)!!.riderId } == zhao.id }
        waitFor("detail closed") { detail.isFinishing }
        waitFor("list shows the new rider") { rows(manage, ORDERS).any { "深圳市南山区海天一色雅居" in it && "赵六" in it } }
    }

    @Test
    fun managerRejectsARiderApplicationWithAReasonAndPassesAnOrderAppeal() {
        // The rejection is done before the appeal: afterwards one approval row is left, and the
        // appeal is opened from it.
        val manage = openManage()
        click(manage, R.id.tvPendingReview)
        // openRow returns the activity started next from the manage screen; the cast fails the
        // test if a different screen opened.
        val rider = openRow(manage, REVIEWS, "骑手审核") as DeliveryPendingReviewActivity
        waitFor("application") { rightText(rider, R.id.settingRequestUser) == "赵六" }
        click(rider, R.id.settingIDCard)
        // The ID-card screen is reached from the application screen and shows the applicant's data
        // with the name field disabled.
        val idCard = reach(CompleteRealNameActivity::class.java, rider)
        waitFor("ID card data") { view<EditText>(idCard, R.id.etName).text.toString() == "赵六" }
        assertFalse(view<EditText>(idCard, R.id.etName).isEnabled)
        click(rider, R.id.tvNotPass)
        // The reason dialog is hosted by the application screen, so it is looked up in that
        // activity's fragment manager.
        val reason = dialog(rider, DeliveryNotPassDialogFragment::class.java).requireView()
        reason.findViewById<EditText>(R.id.etInput).setText("健康证照片模糊")
        reason.findViewById<View>(R.id.tvSubmit).performClick()
        waitFor("rejected") { rider.isFinishing }
        // After the rejection the applicant's healthCardStatus is 2, and the approval made for
        // that rider stores the typed reason.
        backend.server.withState {
            val zhao = userByPhone("13800000012")!!
            assertEquals(2, zhao.healthCardStatus)
            assertEquals("健康证照片模糊", approvals.values.first { it.riderId == zhao.id }.reason)
        }
        // The approvals list drops from 2 rows to 1.
        waitFor("list without it") { rows(manage, REVIEWS).size == 1 }

        val appeal = openRow(manage, REVIEWS, "订单审核") as OrderPendingReviewActivity
        // The appealed order is found by its receiver so the appeal screen's order number can be
        // compared with it.
        val orderNo = backend.server.withState { orders.values.first { it.receiverName == "杨先生" }.orderNo }
        waitFor("appeal") { rightText(appeal, R.id.settingOrderNo) == orderNo }
        assertEquals("差评：配送慢、送得太晚", view<TextView>(appeal, R.id.tvReason).text.toString())
        click(appeal, R.id.settingRequestOrderDetail)
        // The order detail opens on top of the appeal screen; the test keeps its reference to the
        // appeal screen and taps its pass button afterwards.
        val order = reach(OrderDetailActivity::class.java, appeal)
        waitFor("the appealed order") { rightText(order, R.id.settingOrderId) == orderNo }
        click(appeal, R.id.tvPass)
        waitFor("passed") { appeal.isFinishing }
        // Passing the appeal marks the appealed evaluation as removed on the server.
        assertTrue(backend.server.withState { evaluations.first { it.appealed }.removed })
        waitFor("list empty") { rows(manage, REVIEWS).isEmpty() }
    }

    @Test
    fun managerReadsARidersMonthAndMovesARiderToAnotherStore() {
        // A date in the previous month: for example, run in March, it is 10 February at 10
        // o'clock, with the minutes and seconds of now.
        val month = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 10); set(Calendar.HOUR_OF_DAY, 10) }
        // Seeds the third rider (phone 13800000013) before the screens open. He gets one work
        // period of 4 × 3,600,000 ms, that is 4 hours, starting on that date, which the work-time
        // tab shows as "4.0 小时". One of his orders is given an arrival time an hour into that
        // period, so the chosen month has one delivery.
        backend.server.withState {
            val chen = userByPhone("13800000013")!!
            chen.workSince = now()
            chen.workPeriods += longArrayOf(month.timeInMillis, month.timeInMillis + 4 * 3_600_000L)
            orders.values.first { it.receiverName == "杨先生" }.daodaTime = month.timeInMillis + 3_600_000L
            // a delivery of today, so that the screen's first answer (this month) is seen before another month is asked
            orders.values.first { it.riderId == chen.id && it.state == 2 }.apply { state = 3; daodaTime = now() }
        }
        val manage = openManage()
        val staff = openRow(manage, RIDERS, "陈十") as DeliveryStaffInfoActivity
        // This month's total is 1 because of the delivery that is set for today.
        waitFor("this month") { view<TextView>(staff, R.id.tvTotal).text.toString() == "1" }
        click(staff, R.id.tvTimeChooseLabel)
        // The date dialog is hosted by the rider screen's own fragment manager.
        val date = dialog(staff, ChoiceDateDialogFragment::class.java)
        // the picker is as wide as the screen
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, date.dialog!!.window!!.attributes.width)
        val picker = date.requireView()
        picker.findViewById<WheelYearPicker>(R.id.pickerViewYear).selectedYear = month.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0 and the wheel from 1: February is 1 in Calendar and 2 on
        // the wheel.
        picker.findViewById<WheelMonthPicker>(R.id.pickerViewMonth).selectedMonth = month.get(Calendar.MONTH) + 1
        picker.findViewById<View>(R.id.tvConfirm).performClick()
        // The day of the old delivery appears in the list as yyyy-MM-dd, next to "1 单", anywhere
        // in the window's texts.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(month.time)
        waitFor("orders of the month") { texts(staff.window.decorView).containsAll(listOf(day, "1 单")) }
        assertEquals("1", view<TextView>(staff, R.id.tvTotal).text.toString())
        // Tab 1 switches the figures to work time, whose total label changes with it.
        view<TabLayout>(staff, R.id.tabLayout).getTabAt(1)!!.select()
        waitFor("work time of the month") { "4.0 小时" in texts(staff.window.decorView) }
        assertEquals("总时长", view<TextView>(staff, R.id.tvTotalLabel).text.toString())

        // rowView waits for the rider's row first, then returns the row's view so its own
        // change-store button can be tapped.
        val row = rowView(manage, RIDERS, "赵六")
        row.findViewById<View>(R.id.tvChangeStore).performClick()
        val stores = reach(DeliveryStoreManageActivity::class.java, manage)
        // Two stores are listed, the two the manager runs.
        waitFor("stores") { rowTexts(view(stores, R.id.recyclerView)).size == 2 }
        // The first tap is on the rider's current store; on its own that leaves nothing chosen
        // (see movingARiderNeedsAStoreChosen). The second tap chooses the other store.
        rowView(view(stores, R.id.recyclerView), "蜜蜂生鲜(科技园店)").performClick()
        rowView(view(stores, R.id.recyclerView), "示例便利店(深大店)").performClick()
        click(stores, R.id.tvConfirm)
        dialog(stores, IOSStyleDialogFragment::class.java).requireView().findViewById<View>(R.id.tvPositive).performClick()
        // The rider's store list becomes exactly ["1002"], so the move replaces the old store
        // rather than adding one.
        waitFor("moved") { backend.server.withState { userByPhone("13800000012")!!.storeIds.toList() } == listOf("1002") }
        waitFor("closed") { stores.isFinishing }
        // isNotEmpty keeps the check from passing on an empty list while the tab is still
        // reloading.
        waitFor("riders of 1001 without him") { rows(manage, RIDERS).none { "赵六" in it } && rows(manage, RIDERS).isNotEmpty() }
    }

    @Test
    fun statisticsShowTheStoreByMonthAndByDay() {
        // Every order of store 1001 is dated now, so all of them count for this month and today.
        // The triple holds the expected total, the completed count (state 3) and the closed count
        // (isCancel 1).
        val expected = backend.server.withState {
            val mine = orders.values.filter { it.store.id == "1001" }
            mine.forEach { it.placeOrderTime = now() }
            Triple(mine.size, mine.count { it.state == 3 }, mine.count { it.isCancel == 1 })
        }
        val manage = openManage()
        // The statistics screen opens from the right-hand text of the manage screen's title bar.
        view<View>(manage, R.id.titleBar).findViewById<View>(R.id.tvRightText).performClick()
        val stats = reach(DataStatisticsActivity::class.java, manage)
        waitFor("totals") { view<TextView>(stats, R.id.tvOrderTotalCount).text.toString() == expected.first.toString() }
        assertEquals("已完成 ${expected.second}", view<TextView>(stats, R.id.tvCompletedCount).text.toString())
        assertEquals("已关闭 ${expected.third}", view<TextView>(stats, R.id.tvClosedCount).text.toString())
        assertEquals("蜜蜂生鲜(科技园店)", view<TextView>(stats, R.id.tvStoreName).text.toString())
        // The graph's labels must include the current month written as two digits followed by 月.
        assertTrue(graphLabels(stats).contains(SimpleDateFormat("MM月", Locale.CHINESE).format(Date())))
        // A work-time row names the rider, and its last text ends in 小时.
        waitFor("work time list") { rowTexts(view(stats, R.id.recyclerView)).any { "陈十" in it && it.last().endsWith("小时") } }

        click(stats, R.id.tvDataStatisticMethod)
        // Robolectric's shadow application keeps the last popup window shown, which holds the
        // statistics-method choices.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        rowView(popup.contentView, "按日统计").performClick()
        waitFor("by day") { view<TextView>(stats, R.id.tvDate).text.toString() == SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE).format(Date()) }
        // Only labels shaped like "03.14" count as days, so the scale's numbers are left out;
        // there must be 7 of them.
        waitFor("days in the graph") { graphLabels(stats).count { it.matches(Regex("\\d\\d\\.\\d\\d")) } == 7 }
        assertTrue(graphLabels(stats).contains(SimpleDateFormat("MM.dd", Locale.CHINESE).format(Date())))
        assertEquals("按日统计", view<TextView>(stats, R.id.tvDataStatisticMethod).text.toString())
    }

    // ---- rules and error paths

    @Test
    fun onlyAManagerSeesTheManageEntry() {
        // Phone 13800000013 is the third rider, who signs in here instead of the manager.
        val main = TestSupport.signIn("13800000013")
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        waitFor("user info") { "陈十" in texts(personal.window.decorView) }
        // The manage row exists in the layout but is not shown to him.
        assertFalse(personal.findViewById<View>(R.id.settingUserManage).isShown)
    }

    @Test
    fun pickingAStoreAndSearchingReloadEveryTab() {
        val manage = openManage()
        // every tab's list of the first store has come, so no late answer of it overwrites the next
        fun firstStore() = rows(manage, RIDERS).size == 3 && rows(manage, ORDERS).size == 5 && rows(manage, REVIEWS).size == 2
        waitFor("store 1001") { firstStore() }
        // Picking a store from the popup sets the store text at once, which is asserted without
        // waiting; the lists reload afterwards.
        click(manage, R.id.tvAllShop)
        rowView(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "示例便利店(深大店)").performClick()
        assertEquals("示例便利店(深大店)", view<TextView>(manage, R.id.tvAllShop).text.toString())
        // Store 1002's seed gives 1 rider, 2 orders and no approvals.
        waitFor("store 1002") { rows(manage, RIDERS).size == 1 && rows(manage, ORDERS).size == 2 && rows(manage, REVIEWS).isEmpty() }
        assertTrue(rows(manage, ORDERS).any { "深圳市南山区南油大道1088号" in it })

        click(manage, R.id.tvAllShop)
        rowView(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "蜜蜂生鲜(科技园店)").performClick()
        waitFor("store 1001 again") { firstStore() }
        // Tapping inputLayout opens the search field. The IME search action then sends the
        // keyword, which filters every tab: 1 rider, 3 orders and 1 approval, all of them the
        // third rider's.
        click(manage, R.id.inputLayout)
        type(manage, R.id.inputSearchOrder, "陈十")
        view<EditText>(manage, R.id.inputSearchOrder).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("only 陈十") {
            rows(manage, RIDERS).size == 1 && rows(manage, ORDERS).size == 3 && rows(manage, REVIEWS).size == 1 &&
                    rows(manage, ORDERS).all { "陈十" in it }
        }
    }

    @Test
    fun transferByIdNeedsAKnownRiderOfTheStore() {
        val manage = openManage()
        val detail = openOrder(manage, "深圳市南山区蔚蓝海岸")
        waitFor("manager layout") { view<View>(detail, R.id.layoutManager).isShown }
        click(detail, R.id.tvTransformOrderById)
        // The order of this address belongs to the third rider, and the test checks he still has
        // it after both refusals.
        var dialog = dialog(detail, TransformOrderDialogFragment::class.java)
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // An empty id is refused with a toast that is asserted without waiting.
        assertEquals("请输入对方骑手id", lastToast())
        dialog.requireView().findViewById<EditText>(R.id.edit_id).setText("999999")
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // An unknown id is refused with a toast that comes asynchronously. The detail screen stays
        // open and the order keeps its rider.
        waitFor("refused") { lastToast() == "该门店没有此骑手" }
        assertFalse(detail.isFinishing)
        val chen = backend.server.withState { userByPhone("13800000013")!!.id }
        assertEquals(chen, backend.server.withState { orders.values.first { it.receiverName == "冯先生" }.riderId })
    }

    @Test
    fun theNotPassDialogAsksForTheReasonBeforeRejectingAnAppeal() {
        // The not-pass dialog is used for both approval kinds; opened from an appeal, it shows the
        // title "有责原因".
        val manage = openManage()
        click(manage, R.id.tvPendingReview)
        val appeal = openRow(manage, REVIEWS, "订单审核") as OrderPendingReviewActivity
        waitFor("appeal") { rightText(appeal, R.id.settingRequestUserNaame) == "陈十" }
        click(appeal, R.id.tvNotPass)
        val reason = dialog(appeal, DeliveryNotPassDialogFragment::class.java).requireView()
        assertEquals("有责原因", reason.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Submitting with no reason only shows a toast; the screen stays open until a reason is
        // typed.
        reason.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请输入原因", lastToast())
        reason.findViewById<EditText>(R.id.etInput).setText("骑手超时")
        reason.findViewById<View>(R.id.tvSubmit).performClick()
        waitFor("rejected") { appeal.isFinishing }
        backend.server.withState {
            // The appeal is the approval of type 1. Its state is compared as the string "2", and
            // its evaluation is not removed.
            val a = approvals.values.first { it.type == 1 }
            assertEquals("2" to "骑手超时", a.state to a.reason)
            assertFalse(evaluations.first { it.appealed }.removed)
        }
    }

    @Test
    fun movingARiderNeedsAStoreChosen() {
        // Tapping the rider's current store and confirming leaves no store chosen. That is refused
        // with a toast, and his stores stay ["1001"].
        val manage = openManage()
        rowView(manage, RIDERS, "赵六").findViewById<View>(R.id.tvChangeStore).performClick()
        val stores = reach(DeliveryStoreManageActivity::class.java, manage)
        waitFor("stores") { rowTexts(view(stores, R.id.recyclerView)).size == 2 }
        rowView(view(stores, R.id.recyclerView), "蜜蜂生鲜(科技园店)").performClick()
        click(stores, R.id.tvConfirm)
        assertEquals("您未选择任何门店", lastToast())
        assertEquals(listOf("1001"), backend.server.withState { userByPhone("13800000012")!!.storeIds.toList() })
    }

    // ---- helpers

    private companion object {
        /**
         * Values of the "type" argument by which tab() tells the manage screen's three child
         * fragments apart.
         */
        const val RIDERS = 1
        const val ORDERS = 2
        const val REVIEWS = 3
    }

    /** Signs in as the manager and opens Personal's manage entry. */
    private fun openManage(): PersonalManageActivity {
        val main = TestSupport.signIn("13800000011")
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        // view() throws while the row is missing, so runCatching turns each try into a boolean for
        // waitFor until the personal screen has built the entry.
        waitFor("manage entry") { runCatching { view<View>(personal, R.id.settingUserManage) }.isSuccess }
        click(personal, R.id.settingUserManage)
        // reach returns the manage screen started from the personal screen, typed by its class.
        return reach(PersonalManageActivity::class.java, personal)
    }

    private fun openOrder(manage: PersonalManageActivity, address: String): OrderDetailActivity {
        // The orders tab is chosen first; its list is then searched by address, and the row opens
        // the order detail.
        click(manage, R.id.tvOrderInfo)
        return openRow(manage, ORDERS, address) as OrderDetailActivity
    }

    private fun openRow(manage: PersonalManageActivity, tab: Int, text: String): Activity {
        // The screen the row starts is taken as the next activity after the manage screen; !!
        // fails the test if none started.
        rowView(manage, tab, text).performClick()
        return TestSupport.next(manage)!!
    }

    /**
     * Finds the child fragment whose "type" argument equals type and returns its recycle_view.
     * first throws if that fragment is not attached yet.
     */
    private fun tab(manage: PersonalManageActivity, type: Int): RecyclerView =
        manage.supportFragmentManager.fragments.filterIsInstance<PersonalManageChildFragment>()
            .first { it.requireArguments().getInt("type") == type }.requireView().findViewById(R.id.recycle_view)

    private fun rows(manage: PersonalManageActivity, type: Int) = rowTexts(tab(manage, type))

    private fun rowView(manage: PersonalManageActivity, type: Int, text: String): View {
        // Lists load asynchronously, so the row's text is waited for before its view is looked up.
        waitFor(text) { rows(manage, type).any { text in it } }
        return rowView(tab(manage, type), text)
    }

    /** The row (a direct child of [list]) that shows [text]. */
    private fun rowView(list: View, text: String): View =
        (0 until (list as ViewGroup).childCount).map { list.getChildAt(it) }.first { text in texts(it) }

    /** The texts of each row that shows any (load-more footers show none while idle). */
    private fun rowTexts(list: View): List<List<String>> =
        (0 until (list as ViewGroup).childCount).map { texts(list.getChildAt(it)) }.filter { it.isNotEmpty() }

    /**
     * Setting rows show their value in a child tvRightText, read here by the row's id.
     */
    private fun rightText(activity: Activity, id: Int): String =
        view<View>(activity, id).findViewById<TextView>(R.id.tvRightText).text.toString()

    /**
     * Polls the activity's fragments until one of class cls has created its view, then returns it,
     * so requireView() works on the result.
     */
    private fun <T : DialogFragment> dialog(activity: FragmentActivity, cls: Class<T>): T {
        var found: T? = null
        waitFor(cls.simpleName) {
            found = activity.supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull { it.view != null }
            found != null
        }
        return found!!
    }

    /** The labels the graph draws (its scale and the dates under the bars). */
    private fun graphLabels(stats: Activity): List<String> {
        // The graph is drawn into an offscreen ARGB bitmap of at least 1×1 pixels, since a zero
        // size would make createBitmap throw. Robolectric's shadow canvas records each drawText
        // call, and their texts are returned in the order they were drawn.
        val graph = view<DataStatisticsGraphView>(stats, R.id.dataStatisticGraphView)
        val canvas = Canvas(Bitmap.createBitmap(graph.width.coerceAtLeast(1), graph.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        graph.draw(canvas)
        val shadow = shadowOf(canvas)
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
    }
}
