/*
 * Walks the order-detail screen and the screens it leads to against the test backend, one test per
 * job: opening from a list or a push tap, the map route, calls and navigation, problem reports
 * with a photo, appeals, transfers to a named rider, the pool or a store rider, incoming transfer
 * requests, and pick-up and cross-region delivery. Tests start from working, which rests the rider
 * on the server, signs in and presses start, or from sign-in and orderCenter; detailFromList and
 * detailFromRow then open an order by tapping its row. Rows, popup entries and dialogs are found
 * by searching view trees for shown text, and each step is checked by polling with waitFor and
 * reading server state through withState.
 */
package com.ellenia.chaomeng.module.detail

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.activity.SplashActivity
import com.ellenia.chaomeng.data.local.DialDatabase
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.order.OrderCenterActivity
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.notice.MessageActivity
import com.ellenia.chaomeng.module.personal.notice.NoticeDetailActivity
import com.ellenia.chaomeng.widget.UIMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.view.WindowManagerGlobal
import stubserver.Order
import stubserver.requestTransfer
import java.io.File
import java.util.concurrent.TimeUnit

/** The jobs of an order's detail (order, map, calls, problem reports, appeals, transfers), on a tall phone so a list shows all its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class OrderDetailJobsTest {

    /**
     * Each test gets its own backend, so orders changed by one test do not carry into the next.
     */
    @get:Rule
    val backend = Backend()

    @Test
    fun job1_detailFromAListRowAndFromAPushTapShowsTheOrderAndWhatItsStateAllows() {
        val main = working(CHEN)
        val detail = detailFromList(main, R.id.tvCanceledOrder, "郑女士")
        val order = order("郑女士")
        val shown = texts(detail.window.decorView)
        // Each label is the assertion message, so a failure names the missing text.
        for (text in listOf(order.store.name, order.store.address, order.receiverAddress, order.receiverName, "商品列表(共1件)", "到店", "异常报备"))
            assertTrue(text, shown.contains(text))
        // Until delivery the order number shows with its last four characters replaced by "****".
        assertTrue(shown.contains(order.orderNo.dropLast(4) + "****"))
        click(detail, R.id.ivExpand)
        assertTrue(texts(detail.window.decorView).contains(order.goods[0].name))

        // the rider taps the notification of another order
        val picked = order("冯先生")
        // The push payload is a JSON array whose "extra" is itself a JSON string, so the inner
        // object is escaped with quote before being nested.
        val extra = "{\"orderNo\":\"${picked.orderNo}\",\"orderId\":\"${picked.id}\"}"
        val splash = TestSupport.launch(SplashActivity::class.java,
            Intent(app, SplashActivity::class.java).putExtra("customContent", "[{\"extra\":${quote(extra)}}]"))
        val pushed = reach(OrderDetailActivity::class.java, splash)
        // The detail opened from the push must load the tapped order, not the one shown before.
        waitFor("apply") { view<TextView>(pushed, R.id.tvApply).text == "取货" }
        assertTrue(texts(pushed.window.decorView).contains(picked.receiverAddress))
    }

    @Test
    fun job1_aDeliveredOrderFromTheOrderCenterOffersTheAppealOnlyWhenTheServerAllowsIt() {
        // Setting qiangdanTime to now makes the rider's state-3 orders count as today's; one with
        // a good and one with a bad evaluation are picked, and first throws if either is missing.
        val (good, bad) = backend.server.withState {
            val mine = orders.values.filter { it.riderId == userByPhone(ZHANG)!!.id && it.state == 3 }
            mine.forEach { it.qiangdanTime = now() } // delivered today
            mine.first { o -> evaluations.any { it.orderId == o.id && it.good } } to mine.first { o -> evaluations.any { it.orderId == o.id && !it.good } }
        }
        val center = orderCenter(TestSupport.signIn(ZHANG))
        // Only the order with a bad evaluation gets an enabled appeal button; the well-rated one
        // shows a disabled label instead.
        val appealable = detailFromRow(center, bad)
        waitFor("appeal") { view<TextView>(appealable, R.id.tvApply).text == "我要申诉" }
        assertTrue(view<TextView>(appealable, R.id.tvApply).isEnabled)
        assertTrue(texts(appealable.window.decorView).contains(bad.orderNo)) // not masked once delivered
        appealable.finish()

        val praised = detailFromRow(center, good)
        waitFor("delivered") { view<TextView>(praised, R.id.tvApply).text == "已送达" }
        assertFalse(view<TextView>(praised, R.id.tvApply).isEnabled)
    }

    @Test
    fun job2_mapDetailShowsShopCustomerAndRiderAndTheRideRouteOfTheState() {
        val main = working(CHEN)
        val toShop = order("郑女士")
        // This mapOf is the private helper below, taking a detail screen, not the standard
        // library's map builder.
        val map = mapOf(detailFromList(main, R.id.tvCanceledOrder, "郑女士"))
        assertEquals("到店", view<TextView>(map, R.id.tvApply).text.toString())
        // Before arrival the route ends at the shop; after pick-up it ends at the customer.
        assertRoute(map, toShop.shopLat, toShop.shopLng, toShop)

        val toCustomer = order("曹女士")
        val map2 = mapOf(detailFromList(main, R.id.tvCanRequestOrder, "曹女士"))
        assertEquals("送达", view<TextView>(map2, R.id.tvApply).text.toString())
        assertRoute(map2, toCustomer.receiverLat, toCustomer.receiverLng, toCustomer)
    }

    @Test
    fun job3_callTheShopAndTheCustomerAndNavigate() {
        val main = working(CHEN)
        val detail = detailFromList(main, R.id.tvCanceledOrder, "郑女士")
        val order = order("郑女士")

        click(detail, R.id.ivShopCall)
        // Each call asks first; the dialog shows the number, and the positive button starts an
        // ACTION_VIEW intent on a tel: URI.
        assertTrue(texts(dialog().window!!.decorView).contains(order.store.phone))
        clickIn(dialog(), R.id.tvPositive)
        val shopCall = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shopCall.action)
        assertEquals("tel:" + order.store.phone, shopCall.dataString)

        click(detail, R.id.ivPickUpCall)
        clickIn(dialog(), R.id.tvPositive)
        assertEquals("tel:" + order.receiverPhone, shadowOf(detail).nextStartedActivity.dataString)
        val dao = DialDatabase.getInstance(app).dialDao()
        // The call is logged in DialDatabase under the order id; blockingFirst fails if no record
        // comes within 5 seconds.
        assertTrue(dao.getDialRecordById(order.id.toString()).timeout(5, TimeUnit.SECONDS).blockingFirst().timestamp > 0)

        click(detail, R.id.ivShopNavigation)
        // Navigation needs the map app's package; without it a toast appears, after installing it
        // a ride-navigation URI carries the receiver's coordinates.
        assertEquals("请安装高德地图", lastToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        click(detail, R.id.ivPickUpNavigation)
        val navigation = shadowOf(app).nextStartedActivity
        assertTrue(navigation.dataString!!.startsWith("amapuri://openFeature?featureName=OnRideNavi&rideType=elebike"))
        assertTrue(navigation.dataString!!.contains("&lat=${order.receiverLat}&lon=${order.receiverLng}&"))
    }

    @Test
    fun job4_reportAProblemWithAPhoto() {
        val main = working(CHEN)
        val detail = detailFromList(main, R.id.tvCanceledOrder, "郑女士")
        click(detail, R.id.tvOrderError)
        popupItem("异常报备").performClick()
        // turned, the screen is made anew and keeps its model
        val report = TestSupport.controller(reach(ReportLocationNotAllowedActivity::class.java, detail)).recreate().get() as ReportLocationNotAllowedActivity
        assertTrue(texts(report.window.decorView).contains("商户定位不准"))
        click(report, R.id.btnSubmit)
        // Submitting without a photo is refused with a toast.
        assertEquals("请至少上传一张报备图片", lastToast())

        pickPhoto(report, R.id.uploadImage1, photo("shop.png"))
        waitFor("photo shown") { report.findViewById<View>(R.id.uploadImageDel1).visibility == View.VISIBLE }
        click(report, R.id.btnSubmit)
        waitFor("report saved") { lastToast() == "报备成功" }
        // Exactly one report must exist, for this order with reportId 7, and the name after
        // "/files/" in its single URL must be a file the server holds.
        val saved = backend.server.withState { errorReports.single() }
        assertEquals(order("郑女士").id, saved.orderId)
        assertEquals(7, saved.reportId)
        assertTrue(backend.server.withState { files.containsKey(saved.urls.single().substringAfterLast("/files/")) })
        // A saved report closes both the report screen and the detail below it.
        waitFor("screens closed") { report.isFinishing && detail.isFinishing }
    }

    @Test
    fun job5_appealADeliveredOrderWithAReasonFromTheServer() {
        val bad = backend.server.withState {
            // The first of ZHANG's orders with a bad evaluation, moved to today so the appeal is
            // offered.
            orders.values.first { o -> o.riderId == userByPhone(ZHANG)!!.id && evaluations.any { it.orderId == o.id && !it.good } }.also { it.qiangdanTime = now() }
        }
        val detail = detailFromRow(orderCenter(TestSupport.signIn(ZHANG)), bad)
        waitFor("appeal") { view<TextView>(detail, R.id.tvApply).text == "我要申诉" }
        click(detail, R.id.tvApply)
        val appeal = reach(ReportActivity::class.java, detail)
        assertTrue(texts(appeal.window.decorView).containsAll(listOf(bad.orderNo, "差评：态度差")))
        click(appeal, R.id.tvCommit)
        assertEquals("请输入申诉原因", lastToast())

        row(appeal, "顾客电话无法接通").performClick()
        // Tapping a reason row writes it into the input as " #reason#", with a leading space; the
        // server stores it without that space.
        waitFor("reason typed") { view<EditText>(appeal, R.id.etReportInput).text.toString() == " #顾客电话无法接通#" }
        click(appeal, R.id.tvCommit)
        waitFor("appeal saved") { lastToast() == "申诉成功" }
        val saved = backend.server.withState { approvals.values.last() }
        assertEquals(bad.id, saved.orderId)
        assertEquals("#顾客电话无法接通#", saved.mark)
        waitFor("screens closed") { appeal.isFinishing && detail.isFinishing }
    }

    @Test
    fun aNoticeOfABadEvaluationLeadsToTheAppealOfItsOrder() {
        val main = TestSupport.signIn(ZHANG)
        click(main, R.id.ivMessage)
        val messages = reach(MessageActivity::class.java, main)
        row(messages, "订单收到差评").performClick()
        val notice = reach(NoticeDetailActivity::class.java, messages)
        waitFor("appeal entry") { notice.findViewById<View>(R.id.tvReport).isShown }
        click(notice, R.id.tvReport)
        val appeal = reach(ReportActivity::class.java, notice)
        // The notice leads to the appeal of the order whose bad evaluation belongs to ZHANG,
        // showing its number and the evaluation's reportName.
        val bad = backend.server.withState { evaluations.first { !it.good && it.riderId == userByPhone(ZHANG)!!.id } }
        assertTrue(texts(appeal.window.decorView).containsAll(listOf(order(bad.orderId).orderNo, bad.reportName)))
    }

    @Test
    fun job6_transferToANamedRiderToThePoolWithAnExtraFeeAndCancel() {
        // WANG is set to work state 3 before CHEN offers him an order.
        val wang = backend.server.withState { userByPhone(WANG)!!.also { setWorkState(it, 3) } }
        backend.server.withState { userByPhone(CHEN)!!.balance = 20.0 }
        val main = working(CHEN)
        // from the detail: straight to a named rider
        val detail = detailFromList(main, R.id.tvCanceledOrder, "冯先生")
        click(detail, R.id.tvOrderError)
        popupItem("转单").performClick()
        reach(NotifyActivity::class.java, detail)
        // Opened from the detail, the dialog shows 10 transfers left and hides the pool option.
        waitFor("transfer dialog") { dialogShowing("剩余转单次数：10次") }
        assertFalse(dialog().findViewById<View>(R.id.rbtn_order_pool).isShown)
        dialog().findViewById<EditText>(R.id.edit_id).setText(wang.userCode)
        clickIn(dialog(), R.id.btn_confirm)
        // The order's transfer points at WANG; a notice follows and the detail closes.
        waitFor("offered to 王五") { order("冯先生").transfer?.toRiderId == wang.id }
        waitFor("told") { dialogShowing("转单请求已发送，等待对方骑手确认") }
        waitFor("detail closed") { detail.isFinishing }

        // from the list: to the pool with 2 yuan more
        row(main, order("郑女士").receiverAddress).findViewById<View>(R.id.tvTransformOrder).performClick()
        waitFor("pool choice") { dialogShowing("订单池") }
        clickIn(dialog(), R.id.rbtn_order_pool)
        clickIn(dialog(), R.id.checkbox)
        dialog().findViewById<EditText>(R.id.edit_money).setText("2")
        clickIn(dialog(), R.id.btn_confirm)
        // A pool transfer puts the order in state 10 with an extra fee of 2.0.
        waitFor("in the pool") { order("郑女士").state == 10 }
        assertEquals(2.0, order("郑女士").transfer!!.extraFee, 0.0)

        // cancel the pending transfer from its row
        waitFor("row pending") { rowOrNull(main, order("郑女士").receiverAddress)?.let { hasText(it, "取消转单") } == true }
        row(main, order("郑女士").receiverAddress).findViewById<View>(R.id.tvApply).performClick()
        waitFor("confirm") { dialogShowing("确认取消转单?") }
        clickIn(dialog(), R.id.tvPositive)
        // Cancelling clears the transfer and returns the order to state 0.
        waitFor("back with the rider") { order("郑女士").state == 0 && order("郑女士").transfer == null }
    }

    @Test
    fun transferRulesTheDialogAndTheServerCountsApply() {
        val main = working(CHEN)
        val detail = detailFromList(main, R.id.tvCanceledOrder, "郑女士")
        click(detail, R.id.tvOrderError)
        popupItem("转单").performClick()
        reach(NotifyActivity::class.java, detail)
        waitFor("transfer dialog") { dialogShowing("指定骑手") }
        // Confirming with no rider id, or choosing the pool with no extra fee, is stopped by a
        // toast before reaching the server.
        clickIn(dialog(), R.id.btn_confirm)
        assertEquals("请输入对方骑手id", lastToast())
        clickIn(dialog(), R.id.btn_cancel)

        row(main, order("郑女士").receiverAddress).findViewById<View>(R.id.tvTransformOrder).performClick()
        waitFor("pool choice") { dialogShowing("订单池") }
        clickIn(dialog(), R.id.rbtn_order_pool)
        clickIn(dialog(), R.id.checkbox)
        clickIn(dialog(), R.id.btn_confirm)
        assertEquals("请输入加价金额", lastToast())
        clickIn(dialog(), R.id.btn_cancel)

        // six requests today: the server leaves none
        backend.server.withState { userByPhone(CHEN)!!.transferRequests.addAll(List(6) { now() - 600_000 }) }
        row(main, order("郑女士").receiverAddress).findViewById<View>(R.id.tvTransformOrder).performClick()
        waitFor("refused") { lastToast() == "已无剩余转单次数" }
        assertNull(order("郑女士").transfer)
    }

    @Test
    fun job7_selfDeliveryRiderTransfersToARiderOfTheStoreAndCancels() {
        // ZHOU works, so he appears in the list of store riders offered to SUN.
        val zhou = backend.server.withState { userByPhone(ZHOU)!!.also { setWorkState(it, 3) } }
        val main = working(SUN)
        val detail = detailFromList(main, R.id.tvCanceledOrder, "宋女士")
        // For this rider the detail's error button reads "转单" and opens the store-rider list
        // directly.
        assertEquals("转单", view<TextView>(detail, R.id.tvOrderError).text.toString())
        click(detail, R.id.tvOrderError)
        waitFor("riders of the store") { dialogShowing(zhou.idName) }
        // The row is found inside the dialog's own view tree by ZHOU's idName.
        row(dialog().window!!.decorView, zhou.idName).findViewById<View>(R.id.tvTransformOrder).performClick()
        waitFor("offered to 周八") { order("宋女士").transfer?.toRiderId == zhou.id }
        waitFor("detail closed") { detail.isFinishing }

        waitFor("row pending") { rowOrNull(main, order("宋女士").receiverAddress)?.let { hasText(it, "取消转单") } == true }
        row(main, order("宋女士").receiverAddress).findViewById<View>(R.id.tvApply).performClick()
        waitFor("confirm") { dialogShowing("确认取消转单?") }
        clickIn(dialog(), R.id.tvPositive)
        // Cancelling puts the order back in state 1 with no transfer.
        waitFor("back with the rider") { order("宋女士").state == 1 && order("宋女士").transfer == null }
    }

    @Test
    fun job8_anIncomingTransferIsAcceptedOrRefused() {
        val wang = backend.server.withState { userByPhone(WANG)!! }
        val main = working(WANG)
        // The transfer request arrives over the socket, so the test waits until the server sees
        // WANG connected.
        waitFor("socket") { backend.server.withState { sockets.isConnected(wang.id) } }
        val first = order("郑女士")
        backend.server.withState { requestTransfer(first.id, wang.id) }
        // The dialog names the requesting rider and shows the order's address.
        waitFor("request dialog") { dialogShowing("当前有陈十发来的转单申请\n是否接单") && dialogShowing(first.receiverAddress) }
        clickIn(dialog(), R.id.tvApply)
        // Accepting makes WANG the rider and puts the order in state 0; it then shows in his list.
        waitFor("mine") { order("郑女士").riderId == wang.id && order("郑女士").state == 0 }
        click(main, R.id.tvCanceledOrder)
        row(main, first.receiverAddress)

        val second = order("冯先生")
        backend.server.withState { requestTransfer(second.id, wang.id) }
        waitFor("second request") { dialogShowing(second.receiverAddress) }
        clickIn(dialog(), R.id.tvCancel)
        // Refusing clears the transfer and leaves the order with its former rider in state 1.
        waitFor("back with 陈十") { order("冯先生").transfer == null && order("冯先生").riderId != wang.id && order("冯先生").state == 1 }
        waitFor("request closed") { !dialog().isShowing }
    }

    @Test
    fun job9_theDetailsPickUpAndCrossRegionDialogsAndItsLocationReport() {
        val main = working(CHEN)
        val detail = detailFromList(main, R.id.tvCanceledOrder, "冯先生")
        click(detail, R.id.tvApply)
        waitFor("pick-up code") { dialogShowing("请输入取货码") }
        // Entering the right pick-up code is enough; no button is pressed before the order reaches
        // state 2.
        dialog().findViewById<EditText>(R.id.etInput).setText(order("冯先生").pickupCode)
        waitFor("picked up") { order("冯先生").state == 2 }
        waitFor("deliver") { view<TextView>(detail, R.id.tvApply).text == "送达" }

        // delivered from far away: the server asks a store rider for a remark
        TestSupport.setLocation(22.60, 114.05, city = "深圳市")
        waitFor("moved") { LocationManager.getInstance().currentLocation?.first == 22.60 }
        click(detail, R.id.tvApply)
        waitFor("confirm") { dialogShowing("确认是否到达?") }
        clickIn(dialog(), R.id.tvPositive)
        waitFor("remark asked") { dialogShowing("跨地域到达") }
        dialog().findViewById<EditText>(R.id.etInput).setText("顾客要求送到公司")
        clickIn(dialog(), R.id.tvPositive)
        waitFor("delivered") { order("冯先生").state == 3 }
        // The remark typed into the dialog is stored on the order as it was entered.
        assertEquals("顾客要求送到公司", order("冯先生").remarks)
        waitFor("shown delivered") { view<TextView>(detail, R.id.tvApply).text == "已送达" }

        // On a delivered order the right-hand container opens the report screen.
        detail.findViewById<View>(R.id.flRightContainer).performClick()
        val report = reach(ReportLocationNotAllowedActivity::class.java, detail)
        assertTrue(texts(report.window.decorView).containsAll(listOf("商户定位不准", "商户名称")))
    }

    // ---- helpers

    private companion object {
        /**
         * Phone numbers of seeded riders used by these tests.
         */
        const val ZHANG = "13800000001"
        const val WANG = "13800000011"
        const val CHEN = "13800000013"
        const val SUN = "13800000021"
        const val ZHOU = "13800000022"
    }

    /** The rider signs in, resting, and starts work where the device's fix names the city. */
    private fun working(phone: String): MainActivity {
        // Setting state 2 first makes the start button show whatever state the seed gave this
        // rider.
        backend.server.withState { setWorkState(userByPhone(phone)!!, 2) }
        val main = TestSupport.signIn(phone) as MainActivity
        TestSupport.setLocation(city = "深圳市")
        // Unlike the realtime tests, the city must equal the one set, not just be known.
        waitFor("city") { LocationManager.getInstance().currentCity == "深圳市" }
        waitFor("resting") { main.findViewById<View>(R.id.btnStart)?.isShown == true }
        click(main, R.id.btnStart)
        waitFor("working") { view<TextView>(main, R.id.tvStatusLabel).text == "开工中" }
        return main
    }

    /**
     * First order for that receiver name; throws if there is none.
     */
    private fun order(receiver: String): Order = backend.server.withState { orders.values.first { it.receiverName == receiver } }
    /**
     * Throws if the id is unknown.
     */
    private fun order(id: Int): Order = backend.server.withState { orders[id]!! }

    /** Opens the list tab [tab] and taps the row of [receiver]'s order. */
    private fun detailFromList(main: MainActivity, tab: Int, receiver: String): OrderDetailActivity {
        click(main, tab)
        return detailFromRow(main, order(receiver))
    }

    private fun detailFromRow(screen: Activity, order: Order): OrderDetailActivity {
        // On the main screen rows are matched by receiver address, on other screens by serial
        // number.
        row(screen, order.receiverAddress.takeIf { screen is MainActivity } ?: order.serialNo).performClick()
        val detail = reach(OrderDetailActivity::class.java, screen)
        // Waits until the detail shows the store name, so callers read a loaded screen.
        waitFor("detail") { texts(detail.window.decorView).contains(order.store.name) }
        return detail
    }

    /** Personal center, then the order center's "可申诉" tab. */
    private fun orderCenter(main: Activity): OrderCenterActivity {
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        waitFor("today's orders") { view<TextView>(personal, R.id.tvOrderCountToday).text.isNotEmpty() }
        click(personal, R.id.tvOrderCountToday)
        val center = reach(OrderCenterActivity::class.java, personal)
        // The center opens on the tab reached through tvCanRequestOrder.
        click(center, R.id.tvCanRequestOrder)
        return center
    }

    private fun mapOf(detail: OrderDetailActivity): MapDetailActivity {
        click(detail, R.id.mapOverView)
        val map = reach(MapDetailActivity::class.java, detail)
        // Waits until a route line is drawn, so assertRoute reads a finished map.
        waitFor("route") { map.findViewById<UIMap>(R.id.map).mapController.polylines.isNotEmpty() }
        return map
    }

    /** Markers on the shop, the customer and the rider; the ride route runs from the rider to the target. */
    private fun assertRoute(map: MapDetailActivity, lat: Double, lng: Double, order: Order) {
        val controller = map.findViewById<UIMap>(R.id.map).mapController
        val markers = controller.mapScreenMarkers.map { it.position.latitude to it.position.longitude }
        // The rider's marker and the route start are expected at 22.54, 113.95; the route end is
        // the target passed in.
        assertTrue(markers.containsAll(listOf(order.shopLat to order.shopLng, order.receiverLat to order.receiverLng, 22.54 to 113.95)))
        val points = controller.polylines.single().points
        assertEquals(22.54 to 113.95, points.first().latitude to points.first().longitude)
        assertEquals(lat to lng, points.last().latitude to points.last().longitude)
    }

    /**
     * The latest dialog, even one already dismissed; dialogShowing checks isShowing itself.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * True when any text in the latest showing dialog contains text as a substring.
     */
    private fun dialogShowing(text: String): Boolean =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> texts(d.window!!.decorView).any { it.contains(text) } } == true

    /**
     * Clicks, then calls waitFor { true } before the caller reads the result.
     */
    private fun clickIn(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        waitFor { true }
    }

    /** The entry [text] of the popup menu on screen. */
    private fun popupItem(text: String): View {
        var found: View? = null
        // Popup windows are found among WindowManagerGlobal's window views by the simple class
        // name PopupDecorView.
        waitFor("popup $text") {
            found = WindowManagerGlobal.getInstance().windowViews.filter { it.javaClass.simpleName == "PopupDecorView" }
                .firstNotNullOfOrNull { root -> textView(root, text) }
            found != null
        }
        return found!!
    }

    /**
     * Depth-first search for a shown TextView whose text is exactly text; the first match wins.
     */
    private fun textView(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) textView(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The list row (a RecyclerView item) showing [text]. */
    private fun row(screen: Activity, text: String): View = row(screen.window.decorView, text)

    /**
     * Polls until the row appears; waitFor fails the test if it never does.
     */
    private fun row(root: View, text: String): View {
        var found: View? = null
        waitFor("row $text") {
            found = rowOrNull(root, text)
            found != null
        }
        return found!!
    }

    private fun rowOrNull(screen: Activity, text: String): View? = rowOrNull(screen.window.decorView, text)

    /**
     * A match is a direct child of a shown RecyclerView that holds the text; other views are
     * searched depth-first, so nested lists are found too.
     */
    private fun rowOrNull(v: View, text: String): View? {
        if (v is RecyclerView && v.isShown) for (i in 0 until v.childCount) {
            if (hasText(v.getChildAt(i), text)) return v.getChildAt(i)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) rowOrNull(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Matches a shown TextView containing text, or any group with such a view at any depth.
     */
    private fun hasText(v: View, text: String): Boolean =
        (v is TextView && v.isShown && v.text.toString().contains(text)) ||
                (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), text) })

    /** A photo on the device, as the gallery hands it over. */
    private fun photo(name: String): File = File(app.getExternalFilesDir(null), name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps the photo slot [id] and answers the picker the app opens with [file]. */
    private fun pickPhoto(activity: Activity, id: Int, file: File) {
        // The slot must open a chooser for a result; it is answered at once with RESULT_OK and the
        // file's URI.
        click(activity, id)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Wraps s in double quotes and escapes inner double quotes only: {"a":"b"} becomes
     * "{\"a\":\"b\"}".
     */
    private fun quote(s: String) = "\"" + s.replace("\"", "\\\"") + "\""
}
