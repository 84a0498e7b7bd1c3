/*
 * Drives the rider's main screen against the stub server: switching work state, the three order
 * tabs with their counts and paging, an order's steps from grab through arrival, pick-up and
 * delivery, the unread-message dot, forced and optional upgrades, and route planning. Server state
 * is set up and read only inside backend.server.withState. The screens are driven through
 * TestSupport and the private helpers here, which find rows by their shown text, wait for dialogs
 * by their text and pick popup options by label. home must come before anything that reads the
 * tabs: it signs in and gives the app a fix that names a city, and moveTo then moves the device
 * and waits until the app's location manager holds the new point.
 */
package com.ellenia.chaomeng.module

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.controller
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.launch
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.setLocation
import com.ellenia.chaomeng.TestSupport.signIn
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.activity.SplashActivity
import com.ellenia.chaomeng.module.common.Constants
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.ui.UpgradeDialogFragment
import com.ellenia.chaomeng.module.order.CancelOrderListActivity
import com.ellenia.chaomeng.module.personal.AboutActivity
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.SettingActivity
import com.ellenia.chaomeng.module.road.RoadPlanningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Order
import stubserver.User
import stubserver.gradeOf
import java.io.File
import java.time.Duration

/** The home screen: work state, the order tabs and the four delivery steps, messages dot, upgrade, route planning. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * A fresh stub server for each test; the riders named below exist in its starting state and
     * are looked up by phone.
     */
    @get:Rule
    val backend = Backend()

    companion object {
        const val ZHANG = "13800000001" // common rider, resting, no orders in hand
        const val CHEN = "13800000013"  // store rider, working, holding orders in states 0, 1 and 2
    }

    /**
     * Looked up anew on each call, so each assertion sees the server's state at that moment.
     */
    private fun user(phone: String): User = backend.server.withState { userByPhone(phone)!! }
    /**
     * first throws when the rider holds no active order in that state, so this only suits riders
     * seeded with one, such as CHEN.
     */
    private fun held(phone: String, state: Int): Order = backend.server.withState { activeOrders(userByPhone(phone)!!).first { it.state == state } }
    private fun label(main: MainActivity) = view<TextView>(main, R.id.tvStatusLabel).text.toString()

    /** The rider signs in, working or resting, where the device's fix names the city. */
    private fun home(phone: String, working: Boolean = true): MainActivity {
        // The work state is written at the server before sign-in, 3 for working and 2 for resting,
        // so the main screen shows it from its first load.
        backend.server.withState { setWorkState(userByPhone(phone)!!, if (working) 3 else 2) }
        val main = signIn(phone) as MainActivity
        // start sets a position with no city, and going to work needs one, so the fix is given
        // again here with the default city.
        moveTo(22.54, 113.95)
        return main
    }

    /** The list of tab [tab], opened by its title. */
    private fun tab(main: MainActivity, tab: Int): RecyclerView {
        // The title index matches main.arr: as the tests use them, tab 0 is the grab list, 1 the
        // arrive and pick-up list, and 2 the delivery list.
        click(main, listOf(R.id.tvTodayAllOrder, R.id.tvCanceledOrder, R.id.tvCanRequestOrder)[tab])
        // The fragment's view is only read after the click; requireView throws on a fragment that
        // has no view yet.
        return main.arr[tab].requireView().findViewById(R.id.recyclerView)
    }

    /** The row of [list] that shows [text], scrolled to; null when none does. */
    private fun rowOrNull(list: RecyclerView, text: String): View? {
        // Positions are checked one at a time because the RecyclerView only binds holders near
        // what is scrolled into view; itemCount is read again on each pass, so a list that shrinks
        // while waiting ends the scan.
        var i = 0
        while (i < list.adapter!!.itemCount) {
            val at = i++
            waitFor("row $at") { list.scrollToPosition(at); at >= list.adapter!!.itemCount || list.findViewHolderForAdapterPosition(at) != null }
            val row = list.findViewHolderForAdapterPosition(at)?.itemView ?: continue
            if (texts(row).any { it.contains(text) }) return row
        }
        return null
    }

    private fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        // The whole scan is repeated until a matching row shows, since the list fills from the
        // server after the tab opens; after the default ten seconds the test fails.
        waitFor("row $text") { found = rowOrNull(list, text); found != null }
        return found!!
    }

    /** The texts of the list's top row, as the list stands (not scrolled here). */
    private fun top(list: RecyclerView): List<String> = list.findViewHolderForAdapterPosition(0)?.let { texts(it.itemView) } ?: emptyList()

    /** The row's action button (到店, 取货, 送达...). */
    private fun action(row: View): TextView = row.findViewById(R.id.tvApply)

    /** Taps the button [id] of [row], checking that it reads [label]. */
    private fun tap(row: View, label: String, id: Int = R.id.tvApply) {
        val button = row.findViewById<TextView>(id)
        // Checking the label first makes sure the tap hits the step expected, e.g. 到店 before 取货.
        assertEquals(label, button.text.toString())
        button.performClick()
        // A condition that is always true makes waitFor idle the main looper exactly once, so the
        // click's handlers and any dialog run before returning.
        waitFor { true }
    }

    /** The device moves to ([lat], [lng]) in [city]; the app has the fix (taken every second) once this returns. */
    private fun moveTo(lat: Double, lng: Double, city: String? = "深圳市") {
        setLocation(lat, lng, city)
        // The shadow only delivers the fix; advancing the main looper by one second lets the app's
        // once-a-second location update pick it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Waiting on the app's own stored pair means every later tap sees the new position and
        // city.
        waitFor("fix") { LocationManager.getInstance().currentLocation == (lat to lng) }
    }

    private fun dialog(text: String): Dialog {
        // Only the most recent dialog is looked at, and it counts only while showing, so dialogs
        // closed earlier with the same text never match.
        waitFor("dialog $text") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> texts(d.window!!.decorView).any { it.contains(text) } } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun clickIn(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        waitFor { true }
    }

    /** Chooses [text] in the popup window now shown: the option itself, or the window when that is what takes the tap. */
    private fun choose(text: String) {
        val content = shadowOf(app).latestPopupWindow.contentView
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The search is depth first and matches the whole text exactly, so an option whose label
        // is part of another's is not confused with it.
        val option = find(content) ?: throw AssertionError("no option $text")
        (if (option.hasOnClickListeners()) option else content).performClick()
        waitFor { true }
    }

    /** The installer intent the app fires for the downloaded package. */
    private fun installIntent(): Intent {
        var found: Intent? = null
        waitFor("install", 20_000) {
            // generateSequence drains the started activities until an APK view intent turns up;
            // intents before it are used up and lost. The 20-second limit leaves time for the
            // download.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW && it.type == "application/vnd.android.package-archive" }
            found != null
        }
        return found!!
    }

    private fun downloaded(apkNo: String): File =
        File(Constants.Setting.DOWNLOAD_PATH, "蜜蜂速递_$apkNo.apk") // where the app saves it

    // ---- the jobs

    @Test
    fun workStartsAndRestsFromTheStatusLabelAndARestartShowsTheServersState() {
        // A resting rider: the start button shows, and no upgrade fragment is added while the
        // server's version matches the app's.
        val main = home(ZHANG, working = false)
        assertEquals("休息中", label(main))
        assertTrue(view<View>(main, R.id.btnStart).isShown)
        assertNull(main.supportFragmentManager.findFragmentByTag(UpgradeDialogFragment::class.java.name)) // same version

        click(main, R.id.tvStatusLabel)
        // Going to work sends the city from the fix, which is why home gave one; the server then
        // records 3 and 深圳市.
        choose("开工")
        waitFor("working") { label(main) == "开工中" }
        assertEquals(3, user(ZHANG).workState)
        assertEquals("深圳市", user(ZHANG).cityName)
        assertTrue(view<View>(main, R.id.refreshButton).isShown)

        click(main, R.id.tvStatusLabel)
        choose("休息")
        waitFor("resting") { label(main) == "休息中" }
        assertEquals(2, user(ZHANG).workState)

        // started on another device: the next start shows the server's state, not the one kept here
        backend.server.withState { setWorkState(userByPhone(ZHANG)!!, 3) }
        // A new launch from the start screen rather than a resume, so the main screen must load
        // the work state from the server again.
        val again = reach(MainActivity::class.java, launch(SplashActivity::class.java))
        waitFor("server state") { label(again) == "开工中" }
    }

    @Test
    fun theOrderTabsListTheServersOrdersWithCountsRefreshAndPaging() {
        val main = home(CHEN)
        val grab = tab(main, 0)
        row(grab, "深圳市南山区高新南一道6号")
        row(grab, "深圳市南山区科技南十二路18号")
        // CHEN's seeded counts: 2 to grab, 2 to pick up (states 0 and 1, shown as 到店 and 取货 on tab
        // 1), and 1 to complete (state 2, shown as 送达 on tab 2).
        waitFor("counts") { view<TextView>(main, R.id.tvWillGrabCount).text == "2" }
        assertEquals("2", view<TextView>(main, R.id.tvWillPickUpGoodCount).text)
        assertEquals("1", view<TextView>(main, R.id.tvWillCompleteCount).text)
        assertEquals("到店", action(row(tab(main, 1), held(CHEN, 0).receiverAddress)).text)
        assertEquals("取货", action(row(tab(main, 1), held(CHEN, 1).receiverAddress)).text)
        assertEquals("送达", action(row(tab(main, 2), held(CHEN, 2).receiverAddress)).text)

        // new orders come with the refresh button; the list pages by 50
        backend.server.withState { repeat(55) { addOrder("1001", "顾客$it", "1390000$it", "新地址$it", 22.541, 113.951, notify = false) } }
        // With 55 new orders the grab list holds 2 + 55 = 57: refreshing loads the first page of
        // 50, and scrolling to the bottom asks for the remaining 7.
        tab(main, 0)
        click(main, R.id.refreshButton)
        // The count is read from the fragment's model, not the rows, because only the bound rows
        // exist as views.
        val model = main.arr[0].model
        waitFor("first page") { model.orderList.size == 50 }
        grab.scrollBy(0, 1_000_000)
        waitFor("second page") { model.orderList.size == 57 }
    }

    @Test
    fun cancelledOrdersOpenFromTheCancelNotice() {
        val main = home(CHEN)
        val order = held(CHEN, 0)
        // The order is cancelled at the server while the screen is open, so the banner must appear
        // with no action from the rider.
        backend.server.withState { cancelOrder(order.id) }
        waitFor("banner") { main.findViewById<View>(R.id.layoutCancelOrder).isShown }
        click(main, R.id.layoutCancelOrder)
        val cancelled = reach(CancelOrderListActivity::class.java, main)
        waitFor("cancelled row") { texts(cancelled.window.decorView).contains(order.receiverAddress) }
    }

    @Test
    fun theSortPopupOrdersTheGrabTabFourWays() {
        backend.server.withState {
            // Three store-1002 orders each win one sort: the receiver nearest the shop, a fee of
            // 20.0, and a 10-minute deadline.
            addOrder("1002", "近单", "13911110001", "深大店门口", 22.5333, 113.9366, notify = false)
            addOrder("1002", "贵单", "13911110002", "南油大道8号", 22.5280, 113.9250, fee = 20.0, notify = false)
            addOrder("1002", "急单", "13911110003", "桃园路8号", 22.5460, 113.9230, minutes = 10, notify = false)
        }
        val main = home(ZHANG)
        val grab = tab(main, 0)
        waitFor("by pick-up distance") { top(grab).contains("蜜蜂生鲜(科技园店)") }
        // The last pair goes back to the default pick-up distance, showing that a sort can be
        // chosen again and not only left.
        for ((sort, first) in listOf("送货距离" to "深大店门口", "配送费" to "南油大道8号", "送达时间" to "桃园路8号", "取货距离" to "蜜蜂生鲜(科技园店)")) {
            click(main, R.id.ivSort)
            choose(sort)
            waitFor("sorted by $sort") { top(grab).any { it.contains(first) } }
        }
    }

    @Test
    fun aGrabbedOrderLeavesTheGrabTabForPickUp() {
        val main = home(ZHANG)
        val address = "深圳市南山区高新南一道6号"
        // Grabbing needs a confirm dialog; the server's riderId then changes to ZHANG, the row
        // leaves tab 0 and shows on tab 1 with 到店 and a count of 1.
        tap(row(tab(main, 0), address), "抢单", R.id.btnGrabOrder)
        clickIn(dialog("确认是否抢单?"), R.id.tvPositive)
        waitFor("grabbed") { backend.server.withState { orders.values.first { it.receiverAddress == address }.riderId } == user(ZHANG).id }
        waitFor("gone from grab") { rowOrNull(tab(main, 0), address) == null }
        assertEquals("到店", action(row(tab(main, 1), address)).text)
        waitFor("count") { view<TextView>(main, R.id.tvWillPickUpGoodCount).text == "1" }
    }

    @Test
    fun arrivingAtTheShopTurnsTheRowToPickUp() {
        val main = home(CHEN)
        val order = held(CHEN, 0)
        tap(row(tab(main, 1), order.receiverAddress), "到店")
        clickIn(dialog("确认是否到店?"), R.id.tvPositive)
        // held returns the server's own order object, as the state change on it below shows, so
        // reading its state inside withState follows the app's change.
        waitFor("at the shop") { backend.server.withState { order.state } == 1 }
        waitFor("pick-up button") { action(row(tab(main, 1), order.receiverAddress)).text == "取货" }
    }

    @Test
    fun pickingUpTakesTheShopsCodeAndAWrongOneIsRefused() {
        val main = home(CHEN)
        val order = held(CHEN, 1)
        // The wrong code can never equal the real one: it is 0000 unless the real code is 0000,
        // and 1111 then.
        val wrong = if (order.pickupCode == "0000") "1111" else "0000"
        // The first pass types the wrong code and waits for the refusal toast; the second types
        // the right one, and no confirm is clicked, so the typed text alone sets off the pick-up.
        for (code in listOf(wrong, order.pickupCode)) {
            tap(row(tab(main, 1), order.receiverAddress), "取货")
            dialog("请输入取货码").findViewById<EditText>(R.id.etInput).setText(code)
            if (code == wrong) waitFor("refused") { lastToast() == "取货码错误" }
        }
        waitFor("picked up") { backend.server.withState { order.state } == 2 }
        assertEquals("送达", action(row(tab(main, 2), order.receiverAddress)).text)
    }

    @Test
    fun completingFarFromTheReceiverAsksFirstAndAcrossRegionsTakesARemark() {
        val near = held(CHEN, 2)
        // The second order is set to state 2 at the server before sign-in, so both rows load on
        // tab 2.
        val far = held(CHEN, 1).also { o -> backend.server.withState { o.state = 2 } } // picked up too
        val main = home(CHEN)
        moveTo(22.552, 113.955) // about 1.5 km from the receiver
        tap(row(tab(main, 2), near.receiverAddress), "送达")
        clickIn(dialog("确认是否到达?"), R.id.tvPositive)
        // At about 1.5 km the app asks one more confirmation, because the rider is out of range,
        // before it marks the order delivered.
        clickIn(dialog("大于指定范围"), R.id.tvPositive)
        waitFor("delivered") { backend.server.withState { near.state } == 3 }

        moveTo(22.62, 113.95) // about 9 km away: another region
        tap(row(tab(main, 2), far.receiverAddress), "送达")
        clickIn(dialog("确认是否到达?"), R.id.tvPositive)
        // About 9 km away counts as another region: delivery then needs a remark, which the server
        // stores in the order's remarks.
        val remark = dialog("跨地域到达")
        remark.findViewById<EditText>(R.id.etInput).setText("顾客改到公司收货")
        clickIn(remark, R.id.tvPositive)
        waitFor("delivered across regions") { backend.server.withState { far.state } == 3 }
        assertEquals("顾客改到公司收货", far.remarks)
        waitFor("gone") { rowOrNull(tab(main, 2), far.receiverAddress) == null }
    }

    @Test
    fun theMessageDotFollowsUnreadNoticesOnEveryResume() {
        val main = home(ZHANG, working = false)
        waitFor("unread") { view<View>(main, R.id.messageDot).isShown }
        // The controller pauses and resumes the screen as the system would; the server is changed
        // only while paused, so only the resume can bring the change in.
        val screen = controller(main)
        screen.pause()
        backend.server.withState { notices.forEach { it.readBy += userByPhone(ZHANG)!!.id } }
        screen.resume()
        waitFor("all read") { !main.findViewById<View>(R.id.messageDot).isShown }
        screen.pause()
        backend.server.withState { addNotice(1, "新通知", "请查看") }
        screen.resume()
        waitFor("unread again") { main.findViewById<View>(R.id.messageDot).isShown }
    }

    @Test
    fun aForcedUpgradeAtStartDownloadsThePackageAndHandsItToTheInstaller() {
        // The forced version is published before start, so the check at launch finds it; installs
        // are allowed, so the app may hand the package on to the installer.
        backend.server.withState { publishVersion("1.5.0", "修复已知问题", forced = true) }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = home(ZHANG, working = false)
        val upgrade = dialog("【V1.5.0】")
        assertTrue(texts(upgrade.window!!.decorView).any { it.contains("修复已知问题") })
        // Forced means no close icon and a fragment that isn't cancelable, so back can't dismiss
        // it.
        assertFalse(upgrade.findViewById<View>(R.id.img_close).isShown)
        assertFalse((main.supportFragmentManager.findFragmentByTag(UpgradeDialogFragment::class.java.name) as UpgradeDialogFragment).isCancelable)

        clickIn(upgrade, R.id.text_download)
        val install = installIntent()
        val file = downloaded("1.5.0")
        // The saved file must be byte-for-byte what the server serves; the button then reads 安装,
        // and the installer intent names that file.
        assertTrue(file.readBytes().contentEquals(backend.server.withState { files.getValue("app-1.5.0.apk").bytes }))
        assertEquals("安装", upgrade.findViewById<TextView>(R.id.text_download).text)
        assertEquals(file.name, install.data!!.lastPathSegment)
    }

    @Test
    fun anOptionalUpgradeClosesAndIsTakenLaterFromAbout() {
        backend.server.withState { publishVersion("1.6.0", "新功能") }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = home(ZHANG, working = false)
        val upgrade = dialog("【V1.6.0】")
        clickIn(upgrade, R.id.img_close)
        // The optional dialog closes from its close icon, and the same version is then offered
        // again from the about screen.
        waitFor("closed") { !upgrade.isShowing }

        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.ivSetting)
        val setting = reach(SettingActivity::class.java, personal)
        click(setting, R.id.tvAboutUs)
        val about = reach(AboutActivity::class.java, setting)
        waitFor("newer version") { view<TextView>(about, R.id.tvUpdateLabel).text == "有版本未更新" }
        click(about, R.id.lin_update)
        clickIn(dialog("检测当前最新版本为1.6.0"), R.id.tvPositive)
        installIntent()
        assertTrue(downloaded("1.6.0").exists())
    }

    @Test
    fun routePlanningShowsTheOrdersToPickUpAndDeliverInOrder() {
        val main = home(CHEN)
        click(main, R.id.ivGps)
        val road = reach(RoadPlanningActivity::class.java, main)
        val map = road.map.mapController
        // Route planning answers off the main thread, hence the longer limit; CHEN's three held
        // orders make three legs.
        waitFor("route", 15_000) { map.polylines.size == 3 }
        val shop = backend.server.withState { stores.getValue("1001") }
        val receiver = held(CHEN, 2)
        val stops = map.polylines.map { it.points.last() }.map { it.latitude to it.longitude }
        // Each leg ends at a stop: the shop twice, for the state 0 and state 1 orders, then the
        // receiver of the state 2 order; the first leg starts at home's fix.
        assertEquals(listOf(shop.lat to shop.lng, shop.lat to shop.lng, receiver.receiverLat to receiver.receiverLng), stops)
        assertEquals(22.54 to 113.95, map.polylines.first().points.first().let { it.latitude to it.longitude })
        val sheet = texts(road.window.decorView)
        assertEquals(listOf("1", "2", "3"), sheet.filter { it.length == 1 && it[0].isDigit() })
        assertTrue(sheet.contains(receiver.receiverAddress))
    }

    // ---- the rules they rest on

    @Test
    fun startingWorkNeedsACityAndRestWaitsForTheOpenOrders() {
        // CHEN's seeded state is working; the fix without a city then refuses the switch with the
        // location toast, before any check of open orders.
        val main = signIn(CHEN) as MainActivity
        waitFor("working") { label(main) == "开工中" }
        moveTo(22.54, 113.95, city = null) // a fix that names no city
        click(main, R.id.tvStatusLabel)
        choose("休息")
        assertEquals("没有获取到位置信息，请检查是否开启定位权限和GPS", lastToast())
        moveTo(22.54, 113.95)
        // Once the counts have loaded, resting is refused because CHEN still holds an order, and
        // the server keeps 3.
        waitFor("counts") { view<TextView>(main, R.id.tvWillCompleteCount).text == "1" }
        click(main, R.id.tvStatusLabel)
        choose("休息")
        assertEquals("您还有未完成的订单", lastToast())
        assertEquals("开工中", label(main))
        assertEquals(3, user(CHEN).workState)
    }

    @Test
    fun acrossRegionsACommonRiderConfirmsWhileArrivalsRemain() {
        val zhang = user(ZHANG)
        // Two of ZHANG's orders already picked up (state 2), with receivers near home's fix; the
        // move to about 9 km north makes both deliveries cross regions.
        val orders = backend.server.withState {
            (1..2).map { addOrder("1001", "客$it", "1391234000$it", "远方路$it", 22.5385, 113.9555, riderId = zhang.id, notify = false).apply { state = 2 } }
        }
        val main = home(ZHANG)
        moveTo(22.62, 113.95)
        // The common rider's remaining allowance comes from the grade, and the confirm dialog must
        // quote it.
        val remain = backend.server.withState { gradeOf(this, zhang).arriveAcrossRegions }
        tap(row(tab(main, 2), "远方路1"), "送达")
        clickIn(dialog("确认是否到达?"), R.id.tvPositive)
        clickIn(dialog("（当前剩余次数：${remain}次）"), R.id.btn_confirm)
        waitFor("delivered") { backend.server.withState { orders[0].state } == 3 }
        waitFor("gone") { rowOrNull(tab(main, 2), "远方路1") == null }

        // Setting today's used count equal to the allowance leaves none, so the second delivery is
        // refused and that order stays at 2.
        backend.server.withState { zhang.crossRegionUsed[stubserver.dayKey(now())] = remain }
        tap(row(tab(main, 2), "远方路2"), "送达")
        clickIn(dialog("确认是否到达?"), R.id.tvPositive)
        dialog("跨地域次数已经用完了，无法确认送达")
        assertEquals(2, backend.server.withState { orders[1].state })
    }
}
