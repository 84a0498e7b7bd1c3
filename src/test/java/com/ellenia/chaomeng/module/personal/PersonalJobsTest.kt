/*
 * Tests the rider's personal pages (profile, settings, about, messages, level and evaluations,
 * online time, order center, home address) under Robolectric, against the Backend rule's stub
 * server. Each test may change server state in withState, signs in by phone, and reaches a page
 * through small navigation helpers. It reads the screen by flattening the texts of the views that
 * are shown and checks runs of consecutive texts. It also checks the server's state afterwards.
 * Many steps idle the main looper by hand so that posted work has run before the next check.
 * PlacesGeocoder is a Robolectric shadow, registered through @Config, that answers address lookups
 * from a map each test sets.
 */
package com.ellenia.chaomeng.module.personal

import android.app.Activity
import android.content.ClipboardManager
import android.location.Address
import android.location.Geocoder
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.aigestudio.wheelpicker.WheelPicker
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
import com.ellenia.chaomeng.module.common.RingManager
import com.ellenia.chaomeng.module.common.ui.ChoiceCityDialogFragment
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.common.ui.WebViewActivity
import com.ellenia.chaomeng.module.detail.OrderDetailActivity
import com.ellenia.chaomeng.module.detail.ReportActivity
import com.ellenia.chaomeng.module.order.OrderCenterActivity
import com.ellenia.chaomeng.module.order.OrderCenterChildFragment
import com.ellenia.chaomeng.module.personal.evaluate.EvaluateActivity
import com.ellenia.chaomeng.module.personal.level.LevelCenterActivity
import com.ellenia.chaomeng.module.personal.level.LevelCenterItemFragment
import com.ellenia.chaomeng.module.personal.notice.MessageActivity
import com.ellenia.chaomeng.module.personal.notice.MessageListFragment
import com.ellenia.chaomeng.module.personal.notice.NoticeDetailActivity
import com.ellenia.chaomeng.widget.UISwitchView
import com.google.android.material.tabs.TabLayout
import com.tencent.android.tpush.XGPushBaseReceiver
import com.zaldelor.architecture.ui.RouterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVibrator
import stubserver.Recharge
import stubserver.dayKey
import stubserver.monthStart
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone

/** The rider's personal pages: profile, settings, about, messages, level, evaluations, online time, order center, address. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class PersonalJobsTest {

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own Backend
     * rule.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Phones of seeded users, passed to signIn and to userByPhone: a common rider, the rider used
     * as a store rider, and a self-delivery rider.
     */
    private val common = "13800000001"
    private val storeManager = "13800000011"
    private val selfDelivery = "13800000021"
    /**
     * Milliseconds in an hour and in a day (24 × 3,600,000 = 86,400,000), used to place times.
     */
    private val hour = 3_600_000L
    private val day = 24 * hour

    // ---- the jobs

    @Test
    fun personalScreenShowsTheProfileAndOrderFiguresEvenWithADepositRechargePending() {
        // a recharge waiting for payment: the deposit entrance check answers 1033, which the screen tolerates
        backend.server.withState { recharges += Recharge("R1", "CZ1", userByPhone(common)!!.id, 100.0, now()) }
        val personal = personal(common)
        // shows matches consecutive texts, so a label is checked together with the value drawn
        // right after it.
        waitFor("profile") { shows(personal, "张三") && shows(personal, "当前总订单数 2") }
        assertTrue(shows(personal, "骑手ID", "100001", "手机号", common) && shows(personal, "骑手认证", "已激活", "常驻地址"))
        assertTrue(shows(personal, "青铜骑士") && shows(personal, "98") && shows(personal, "0.00", "今日收入"))
        // None of the store-rider rows is shown to a common rider.
        assertFalse(shows(personal, "资料认证") || shows(personal, "在线时长") || shows(personal, "人员管理"))

        click(personal, R.id.ivCopy)
        // The copy button puts the rider id on the system clipboard and confirms with a toast.
        assertEquals("100001", TestSupport.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到剪切板", lastToast())
    }

    @Test
    fun orderNoticesTurnedOffAndOnStopAndStartPushAndTheSocket() {
        val id = userId(common)
        // the server holds notices off while the device still has them on: the screen shows the server's state
        backend.server.withState { users[id]!!.noticeOn = 0 }
        val settings = settings(common)
        // switch() finds the switch view inside the order-notices setting row.
        val order = switch(settings, R.id.settingOrder)
        waitFor("the server's state") { !order.isOpened }

        // The first click turns notices on. Done means the switch is open, the server's socket
        // registry has this user connected, and the server's flag is 1. Each try also advances the
        // main looper by 500 ms.
        order.performClick()
        // the socket may take its reconnect delay (on the main looper's clock) to come up
        waitFor("notices on", 20_000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); order.isOpened && connected(id) && backend.server.withState { users[id]!!.noticeOn } == 1 }
        // The last push feedback broadcast says whether the push service registered or
        // unregistered.
        assertEquals(XGPushBaseReceiver.TYPE_REGISTER, lastPushFeedback())

        order.performClick()
        // Turning off closes the socket and clears the server flag.
        waitFor("notices off") { !order.isOpened && !connected(id) && backend.server.withState { users[id]!!.noticeOn } == 0 }
        assertEquals(XGPushBaseReceiver.TYPE_UNREGISTER, lastPushFeedback())
        // past the socket's reconnect delay (3 s on the main looper's clock) it stays closed
        SystemClock.sleep(4000)
        // After the sleep, 25 idles with 40 ms pauses run anything that became due, such as a
        // reconnect, before the socket is checked again.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(40) }
        assertFalse(connected(id))
    }

    @Test
    fun soundAndVibrationAreKeptOnTheDeviceAndObeyedByTheAlerts() {
        val id = userId(common)
        val settings = settings(common)
        // On a fresh device, sound starts on and vibration off.
        val voice = switch(settings, R.id.settingNotificationVoice)
        val shock = switch(settings, R.id.settingShock)
        assertTrue(voice.isOpened)
        assertFalse(shock.isOpened)
        // the device has the new-order sound loaded (Robolectric finishes a load when told)
        RingManager.getInstance().playNewOrderComming()
        shadowOf(newOrderSoundPool()).notifyResourceLoaded(R.raw.point1, true)
        shadowOf(newOrderSoundPool()).clearPlayed()
        voice.performClick()
        shock.performClick()
        waitFor("switched") { !voice.isOpened && shock.isOpened }
        // The socket must be up before pushing, or the new-order message would not reach the app.
        waitFor("socket") { connected(id) }

        // A type-1 push with sound off and vibration on gives a 1500 ms vibration and no sound.
        backend.server.push(id, 1, "您有新的订单")
        waitFor("vibration") { ShadowVibrator().milliseconds == 1500L }
        assertFalse(shadowOf(newOrderSoundPool()).wasResourcePlayed(R.raw.point1))

        voice.performClick()
        shock.performClick()
        waitFor("switched back") { voice.isOpened && !shock.isOpened }
        // The vibrator's record is reset so the next check of 0 ms only covers the second push.
        ShadowVibrator.reset()
        backend.server.push(id, 1, "您有新的订单")
        waitFor("sound") { shadowOf(newOrderSoundPool()).wasResourcePlayed(R.raw.point1) }
        assertEquals(0L, ShadowVibrator().milliseconds)
    }

    @Test
    fun aboutShowsTheVersionOpensTheAgreementAndPrivacyPagesAndChecksForAnUpgrade() {
        val settings = settings(common)
        click(settings, R.id.tvAboutUs)
        val about = reach(AboutActivity::class.java, settings)
        // The installed version is shown in the about header.
        assertTrue(shows(about, "当前版本: V2.0.0"))
        // the server's version is the installed one
        waitFor("upgrade check") { click(about, R.id.lin_update); lastToast() == "已是最新版本" }

        // Both legal pages are checked the same way: the title shown and the exact URL loaded into
        // the hosted WebView.
        for ((id, title, url) in listOf(
            Triple(R.id.text_user_agreement, "蜜蜂速递用户协议", "https://docs.example/cater/agreement.html"),
            Triple(R.id.text_privacy_policy, "蜜蜂速递隐私权政策", "https://docs.example/cater/privacy.html")
        )) {
            click(about, id)
            // the web screen hands its page to the router screen, which hosts it
            val page = reach(RouterActivity::class.java, about)
            waitFor(title) { shows(page, title) }
            // Robolectric's shadow WebView records the last URL loaded.
            assertEquals(url, shadowOf(webView(page)).lastLoadedUrl)
        }

        // a newer version is marked and offered
        backend.server.withState { publishVersion("1.5.0", "修复已知问题") }
        SystemClock.sleep(600) // a while later: the entry takes one tap per half second
        // The about screen is opened again from settings so it reads the newly published version.
        click(settings, R.id.tvAboutUs)
        val again = reach(AboutActivity::class.java, settings)
        waitFor("marked") { shows(again, "有版本未更新") && view<View>(again, R.id.updateDot).isShown }
        click(again, R.id.lin_update)
        // The upgrade dialog names the new version on its own line.
        assertTrue(shows(fragment<IOSStyleDialogFragment>(again.supportFragmentManager).requireView(), "检测当前最新版本为1.5.0\n是否立即更新"))
    }

    @Test
    fun messagesListNoticesByStateOneLeadsToItsDetailAndTheAppealAndAllCanBeMarkedRead() {
        val id = userId(common)
        val main = TestSupport.signIn(common)
        click(main, R.id.ivMessage)
        val messages = reach(MessageActivity::class.java, main)
        // The total of 4 is the sum of the three kinds: 1 important, 1 activity and 2 system
        // notices.
        waitFor("counts") { shows(messages, "全部(4)") && shows(messages, "重要通知(1)") && shows(messages, "活动通知(1)") && shows(messages, "系统通知(2)") }

        // Tab index 3 is system notices. Its page is found by the fragment's "type" argument, and
        // it lists no notice of another kind.
        tab(messages, 3)
        val system = page<MessageListFragment>(messages, MessageListFragment.TYPE_SYSTEM_NOTICE)
        waitFor("system notices") { shows(system, "订单收到差评") && shows(system, "平台服务协议更新") }
        assertFalse(shows(system, "恶劣天气配送安全提醒"))
        tap(system, "订单收到差评")
        val detail = reach(NoticeDetailActivity::class.java, messages)
        // The notice addressed to this user, and its order, looked up by the notice's orderId as
        // an int key.
        val (notice, order) = backend.server.withState { notices.first { it.userId == id }.let { it to orders[it.orderId.toInt()]!! } }
        waitFor("detail") { shows(detail, "订单收到差评") && detail.findViewById<View>(R.id.tvReport).isShown }
        // Opening the detail marks the notice read on the server, and the counts on the list
        // screen drop by one.
        assertTrue(shows(detail, dayKey(notice.createTime), notice.content) && backend.server.withState { id in notice.readBy })
        waitFor("counts after reading") { shows(messages, "全部(3)") && shows(messages, "系统通知(1)") }

        click(detail, R.id.tvReport)
        val appeal = reach(ReportActivity::class.java, detail)
        // The appeal screen gets the order id, order number, report id and reason as string
        // extras.
        assertEquals(listOf(order.id.toString(), order.orderNo, notice.reportId, "差评：态度差"),
            listOf("orderid", "orderno", "report_id", "report_name").map { appeal.intent.getStringExtra(it) })

        tap(messages, "一键已读")
        // Once all are read, the tab labels lose their counts.
        waitFor("all read") { shows(messages, "全部") && shows(messages, "重要通知") && shows(messages, "活动通知") && shows(messages, "系统通知") }
        // Every broadcast notice (userId null) and every notice of this user now lists the user in
        // readBy.
        assertTrue(backend.server.withState { notices.filter { it.userId == null || it.userId == id }.all { id in it.readBy } })
    }

    @Test
    fun levelCenterShowsTheLevelsTheGradeTheScoreAndThePermissions() {
        val level = levelCenter(common)
        // The grade header joins the order count and the score on two lines.
        waitFor("grade") { shows(level, "青铜骑士") && shows(level, "当前总订单数:2\n骑手评分：98") && shows(level, "离下一等级还差：48") }
        val levels = view<ViewPager>(level, R.id.viewPager)
        // A common rider sees 6 levels; the pager's last page shows the top level and not the
        // store riders' level.
        assertEquals(6, levels.adapter!!.count)
        levels.currentItem = 5
        waitFor("last level") { shows(level, "王者骑士") }
        assertFalse(shows(level, "专送骑士"))
        // Page 0 of the lower pager holds the permissions and page 1 the score.
        val permissions = page<LevelCenterItemFragment>(level, 0)
        waitFor("permissions") { shows(permissions, "接单上限", "5次", "转单上限", "3次", "跨地域到达", "3次") }

        click(level, R.id.tvScore)
        val score = page<LevelCenterItemFragment>(level, 1)
        waitFor("score") { shows(score, "好评", "1次", "差评", "1次", "投诉", "0次") }

        tap(level, "帮助")
        val help = reach(WebViewActivity::class.java, level)
        assertTrue(shows(help, "登记制度解答"))
        assertEquals("https://b.levelhelp.example/cater/hierarchicalsolution", shadowOf(webView(help)).lastLoadedUrl)

        // the complaint cell opens the order center on its report tab: the order with the bad evaluation
        backend.server.withState { orders.values.filter { it.riderId == userByPhone(common)!!.id }.forEach { it.qiangdanTime = now() - 60_000 } }
        tap(score, "投诉")
        val center = reach(OrderCenterActivity::class.java, level)
        // The complaint cell opens the order center on pager page 2, the report tab.
        assertEquals(2, view<ViewPager>(center, R.id.viewPager).currentItem)
        val reported = page<OrderCenterChildFragment>(center, OrderCenterChildFragment.REPORT_ORDER)
        waitFor("reported order") { rows(reported) == 1 && shows(reported, "差评：态度差") }
    }

    @Test
    fun evaluationsShowTheGoodAndTheBadTagsWithTheirCountsAndComments() {
        val level = levelCenter(common)
        click(level, R.id.tvScore)
        val score = page<LevelCenterItemFragment>(level, 1)
        waitFor("score") { shows(score, "好评") }

        // The good and bad cells each open an evaluation screen that lists every tag of that kind
        // with its count, including tags at 0, and the comments of that kind only.
        tap(score, "好评")
        val good = reach(EvaluateActivity::class.java, level)
        waitFor("good") { shows(good, "快速准时", "1次") && shows(good, "热情礼貌", "1次") && shows(good, "小哥很准时") }
        assertTrue(shows(good, "好评详情") && shows(good, "货品完好", "0次"))

        tap(score, "差评")
        val bad = reach(EvaluateActivity::class.java, level)
        waitFor("bad") { shows(bad, "态度差", "1次") }
        assertTrue(shows(bad, "差评详情") && shows(bad, "配送慢", "0次"))
        assertFalse(shows(bad, "小哥很准时"))
    }

    @Test
    fun onlineTimeShowsTheDaysAndWeeksOfTheMonthAndAsksForACorrection() {
        // a phone (and a machine) far from Shenzhen: the server still counts Shenzhen's days and weeks
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Both work periods are set from the start of the month in UTC. The first lasts 2 hours
        // (m+1h to m+3h) and the second 1 hour on the ninth day (m+8d+1h to m+8d+2h), making the
        // total of 3 hours shown as "3.00".
        val (id, month) = backend.server.withState {
            val u = userByPhone(storeManager)!!
            val m = monthStart(LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
            u.workPeriods += longArrayOf(m + hour, m + 3 * hour)
            u.workPeriods += longArrayOf(m + 8 * day + hour, m + 8 * day + 2 * hour)
            u.id to m
        }
        val personal = personal(storeManager)
        // This rider has the store-rider rows: staff management and online time, and no home
        // address.
        waitFor("store rider's rows") { shows(personal, "专送骑手") && shows(personal, "人员管理") && shows(personal, "在线时长", "3.00 小时") }
        assertTrue(shows(personal, "资料认证", "已上传"))
        assertFalse(shows(personal, "常驻地址"))

        click(personal, R.id.settingTotalOnlineTime)
        val online = reach(OnlineTimeActivity::class.java, personal)
        waitFor("total") { view<TextView>(online, R.id.tvTotalTime).text == "3.00" }
        val days = page<OnlineTimeFragment>(online, OnlineTimeFragment.DAY)
        // The days list shows the later day first, each with its hours.
        waitFor("days") { shows(days, dayKey(month + 8 * day), "1.0 小时", dayKey(month), "2.0 小时") }
        tab(online, 1)
        val weeks = page<OnlineTimeFragment>(online, OnlineTimeFragment.WEEK)
        // Weeks are counted by their duration views: two weeks with hours, one of them starting on
        // the month's first day.
        waitFor("weeks") { rows(weeks, R.id.tvDuration) == 2 && shows(weeks, "1.0 小时") && shows(weeks, "2.0 小时") }
        assertTrue(texts(weeks).any { it.startsWith(dayKey(month) + " - ") })
        // each week ends on its Sunday
        texts(weeks).filter { " - " in it }.map { it.split(" - ").map(LocalDate::parse) }.forEach { (from, to) -> assertEquals(from.with(DayOfWeek.SUNDAY), to) }

        click(online, R.id.tvCorrection)
        waitFor("correction") { backend.server.withState { users[id]!!.corrections.size } == 1 }
        // from the first of the phone's month to its today 00:00
        val today = LocalDate.now()
        val range = listOf(today.withDayOfMonth(1), today).map { it.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        assertEquals(range, backend.server.withState { users[id]!!.corrections[0].toList() })
    }

    @Test
    fun orderCenterListsTodaysOrdersFindsOneByKeywordAndOpensItsDetail() {
        // ordersOfToday dates two orders today and returns the bad one's id and number, which the
        // detail's extras must match.
        val bad = ordersOfToday()
        val center = orderCenter()
        val all = page<OrderCenterChildFragment>(center, OrderCenterChildFragment.ALL_ORDER)
        waitFor("today's orders") { rows(all) == 2 && shows(all, "订单已送达") && shows(all, "订单已取消") }

        // Searching by a keyword of a store's name leaves only that store's order.
        search(center, "便利店")
        waitFor("found") { rows(all) == 1 && shows(all, "示例便利店(深大店)") }

        tap(all, "示例便利店(深大店)")
        val detail = reach(OrderDetailActivity::class.java, center)
        assertEquals(bad, detail.intent.getStringExtra("orderid") to detail.intent.getStringExtra("orderno"))
    }

    @Test
    fun homeAddressChosenOnTheDialogIsSaved() {
        // A name holding "成都市武侯区" geocodes to that latitude and longitude; any other name finds
        // nothing.
        PlacesGeocoder.places = mapOf("成都市武侯区" to (30.642 to 104.043))
        val id = userId(common)
        val personal = personal(common)
        val address = addressDialog(personal)
        press(address, R.id.tvSelectAddressContent)
        val wheels = fragment<ChoiceCityDialogFragment>(address.childFragmentManager)
        val province = wheels.requireView().findViewById<WheelPicker>(R.id.pickerProvince)
        // The province wheel holds more than 30 entries, so turnTo has to move it far.
        assertTrue(province.data.size > 30)
        turnTo(province, "四川省")
        turnTo(wheels.requireView().findViewById(R.id.pickerCity), "成都市")
        turnTo(wheels.requireView().findViewById(R.id.pickerRegion), "武侯区")
        press(wheels, R.id.tvConfirm)
        waitFor("area") { shows(address.requireView(), "四川省 成都市 武侯区") }
        address.requireView().findViewById<EditText>(R.id.inputAddress).setText("武侯祠大街231号")
        press(address, R.id.tvSave)

        // The address is stored as the area and the detail joined by "#".
        waitFor("saved") { backend.server.withState { users[id]!!.address } == "四川省 成都市 武侯区#武侯祠大街231号" }
        // The coordinates are stored as strings, longitude and latitude, taken from the geocoder's
        // answer.
        assertEquals("104.043" to "30.642", backend.server.withState { users[id]!!.addressLng to users[id]!!.addressLat })
        // The profile row cuts the long address and ends it with "...".
        waitFor("shown") { shows(personal, "常驻地址", "四川省 成都市 武侯...") }
    }

    @Test
    fun selfDeliveryRidersSeeTheirRiderInfoAndSearchTheirStores() {
        // A second store is added to the self-delivery rider, and one of his orders is delivered
        // now, so today's count and the total are both 1.
        val id = backend.server.withState {
            val u = userByPhone(selfDelivery)!!
            addStore("1004", "示例面馆(蛇口店)", 22.49, 113.91, "深圳市南山区蛇口", "075526000004", selfDelivery = true)
            u.storeIds += "1004"
            orders.values.first { it.riderId == u.id }.apply { state = 3; daodaTime = now() }
            u.id
        }
        val personal = personal(selfDelivery)
        waitFor("rider info") { shows(personal, "孙七") && shows(personal, "门店自配送") && shows(personal, "1", "今日单量", "1", "订单总量（笔）") }
        assertTrue(shows(personal, "骑手ID", id.toString()) && shows(personal, "手机号", selfDelivery) && shows(personal, "自配送骑手", "查看详情"))
        assertFalse(shows(personal, "常驻地址") || shows(personal, "今日收入"))

        click(personal, R.id.settingUserState)
        val stores = reach(DeliveryInfoActivity::class.java, personal)
        waitFor("stores") { shows(stores, "示例私房菜(后海店)", "门店编号：1003") && shows(stores, "示例面馆(蛇口店)", "门店编号：1004") }
        search(stores, "蛇口")
        // Stores are counted by their name views; the keyword leaves one.
        waitFor("search") { rows(stores.window.decorView, R.id.tvStoreName) == 1 && shows(stores, "示例面馆(蛇口店)") }
    }

    // ---- rules, branches and error paths

    @Test
    fun storeRidersSeeOnlyTheirPersonalDeliveryGradeWithItsPermissions() {
        val level = levelCenter(storeManager)
        // A store rider sees one level page, the store riders' own, with higher limits than a
        // common rider.
        waitFor("grade") { shows(level, "专送骑士") && shows(level, "当前总订单数：0\n骑手评分：100") }
        assertEquals(1, view<ViewPager>(level, R.id.viewPager).adapter!!.count)
        val permissions = page<LevelCenterItemFragment>(level, 0)
        waitFor("permissions") { shows(permissions, "接单上限", "20次", "转单上限", "10次", "跨地域到达", "10次") }
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for this week's three rows
    fun orderCenterScopesTheAllTabFromTheDropdownAndListsTheCancelledOrders() {
        // Today's two orders are listed first; the week scope adds the order dated a day and an
        // hour earlier.
        ordersOfToday()
        val center = orderCenter()
        val all = page<OrderCenterChildFragment>(center, OrderCenterChildFragment.ALL_ORDER)
        waitFor("today's orders") { rows(all) == 2 }

        click(center, R.id.tvTodayAllOrder)
        shadowOf(TestSupport.app).latestPopupWindow.contentView.findViewById<RadioButton>(R.id.rbtn_order_week).performClick()
        waitFor("this week's orders") { rows(all) == 3 && shows(center, "当周全部订单") }

        click(center, R.id.tvCanceledOrder)
        // The cancelled tab lists the one cancelled order.
        val cancelled = page<OrderCenterChildFragment>(center, OrderCenterChildFragment.CANCEL_ORDER)
        waitFor("cancelled orders") { rows(cancelled) == 1 && shows(cancelled, "蜜蜂生鲜(科技园店)") && shows(cancelled, "订单已取消") }
    }

    @Test
    fun anAddressNeedsAnAreaADetailAndAPlaceTheMapKnows() {
        // With no known places, the address checks run in order: an area, then a detail, then
        // coordinates. Each missing item gives its own toast, and nothing is saved, so the address
        // stays "".
        PlacesGeocoder.places = emptyMap()
        val id = userId(common)
        val address = addressDialog(personal(common))
        press(address, R.id.tvSave)
        assertEquals("未选择地址", lastToast())

        chooseFirstArea(address)
        waitFor("area") { shows(address.requireView(), "北京市 北京市 东城区") }
        press(address, R.id.tvSave)
        assertEquals("请输入详细地址", lastToast())

        address.requireView().findViewById<EditText>(R.id.inputAddress).setText("科苑路15号")
        press(address, R.id.tvSave)
        assertEquals("未找到地址对应经纬度", lastToast())
        assertEquals("", backend.server.withState { users[id]!!.address })
    }

    // ---- how the rider gets there

    private fun userId(phone: String) = backend.server.withState { userByPhone(phone)!!.id }

    /**
     * Signs in by phone and opens the personal screen from the main screen's avatar.
     */
    private fun personal(phone: String): PersonalActivity {
        val main = TestSupport.signIn(phone)
        click(main, R.id.ivPersonal)
        return reach(PersonalActivity::class.java, main)
    }

    private fun settings(phone: String): SettingActivity {
        val personal = personal(phone)
        click(personal, R.id.ivSetting)
        return reach(SettingActivity::class.java, personal)
    }

    private fun levelCenter(phone: String): LevelCenterActivity {
        val personal = personal(phone)
        click(personal, R.id.tvLevelName)
        return reach(LevelCenterActivity::class.java, personal)
    }

    private fun orderCenter(): OrderCenterActivity {
        val personal = personal(common)
        click(personal, R.id.tvOrderCountToday)
        return reach(OrderCenterActivity::class.java, personal)
    }

    /** 张三's bad-evaluated and cancelled orders taken today (the good one stays yesterday's); the bad one's id and number. */
    private fun ordersOfToday(): Pair<String, String> = backend.server.withState {
        // The rider's orders by evaluation: the bad one is dated a minute ago, the cancelled one
        // two minutes ago, and the good one a day and an hour earlier. first throws if the seed
        // has no such order.
        val mine = orders.values.filter { it.riderId == userByPhone(common)!!.id }
        val bad = mine.first { o -> evaluations.any { it.orderId == o.id && !it.good } }
        bad.qiangdanTime = now() - 60_000
        mine.first { it.isCancel == 1 }.qiangdanTime = now() - 120_000
        mine.first { o -> evaluations.any { it.orderId == o.id && it.good } }.qiangdanTime = now() - day - hour
        bad.id.toString() to bad.orderNo
    }

    private fun addressDialog(personal: PersonalActivity): SelectAddressDialogFragment {
        // The address row is tapped only after the profile has loaded.
        waitFor("profile") { shows(personal, "张三") }
        click(personal, R.id.settingUserAddress)
        // The address dialog is found in the personal screen's fragment manager once it has a
        // view.
        return fragment(personal.supportFragmentManager)
    }

    /** Opens the area wheels and confirms the first province, city and region. */
    private fun chooseFirstArea(address: SelectAddressDialogFragment) {
        press(address, R.id.tvSelectAddressContent)
        // The area wheels are a child dialog of the address dialog, so they are looked up in its
        // child fragment manager.
        press(fragment<ChoiceCityDialogFragment>(address.childFragmentManager), R.id.tvConfirm)
    }

    /** Opens the search field, types [keyword] and presses the keyboard's search key. */
    private fun search(activity: Activity, keyword: String) {
        // The same search steps serve every screen that has the inputLayout and inputSearchOrder
        // views.
        click(activity, R.id.inputLayout)
        type(activity, R.id.inputSearchOrder, keyword)
        view<EditText>(activity, R.id.inputSearchOrder).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Drags the wheel until [item] stands in its middle, as a rider turns it. */
    private fun turnTo(wheel: WheelPicker, item: String) {
        val x = wheel.width / 2f
        val y = wheel.height / 2f
        // The drag is 40 dp for each item between the current and the target position, converted
        // to pixels. For example, from item 0 to item 22 at density 1, it ends 880 px above the
        // middle.
        val to = y + (wheel.currentItemPosition - wheel.data.indexOf(item)) * 40 * wheel.resources.displayMetrics.density
        // All three events share one timestamp, so the gesture has no time in it.
        val time = SystemClock.uptimeMillis()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to))
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, at, 0))
        // Checks that the wheel stopped on the item asked for.
        assertEquals(item, wheel.data[wheel.currentItemPosition])
    }

    private fun press(dialog: Fragment, id: Int) {
        dialog.requireView().findViewById<View>(id).performClick()
        // Idling the main looper runs the work the click posted, such as a fragment transaction or
        // a toast, before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ---- reading the screens

    /** Whether [root] shows [sequence] as consecutive texts. */
    private fun shows(root: View, vararg sequence: String): Boolean = texts(root).windowed(sequence.size).any { it == sequence.toList() }

    /**
     * Searches the activity's whole window, dialogs excluded.
     */
    private fun shows(activity: Activity, vararg sequence: String) = shows(activity.window.decorView, *sequence)

    /**
     * Collects only views that are shown: a hidden parent cuts off its whole subtree, so pages in
     * hidden tabs are not counted.
     */
    private fun shown(root: View): List<View> =
        if (!root.isShown) emptyList() else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Counts shown views with the given id, store names by default, as the rows of a list.
     */
    private fun rows(root: View, id: Int = R.id.tvShopName): Int = shown(root).count { it.id == id }

    /** Taps the text [text] in [root]: the nearest view that takes the click. */
    private fun tap(root: View, text: String) {
        // Only shown views are searched, and the match must be exact. The loop climbs from the
        // text to the nearest parent with a click listener, so a label inside a clickable row taps
        // the row.
        var v: View = shown(root).firstOrNull { it is TextView && it.text.toString() == text } ?: throw AssertionError("no \"$text\" shown")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    private fun tab(activity: Activity, index: Int) {
        // Clicks the tab's own view, as a tap would, and lets the main looper settle.
        view<TabLayout>(activity, R.id.tabLayout).getTabAt(index)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls get until it returns non-null and returns that value.
     */
    private fun <T : Any> found(what: String, get: () -> T?): T {
        var result: T? = null
        waitFor(what) { result = get(); result != null }
        return result!!
    }

    /** The view of the pager page of class [T] whose "type" argument is [type]. */
    private inline fun <reified T : Fragment> page(activity: FragmentActivity, type: Int): View = found("page $type") {
        // The view of the first fragment of class T whose "type" argument matches, waited for
        // until it exists.
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.arguments?.getInt("type") == type }?.view
    }

    /**
     * The first fragment of class T in the manager that has created its view.
     */
    private inline fun <reified T : Fragment> fragment(manager: FragmentManager): T =
        found(T::class.java.simpleName) { manager.fragments.filterIsInstance<T>().firstOrNull { it.view != null } }

    private fun switch(activity: Activity, row: Int): UISwitchView = view<View>(activity, row).findViewById(R.id.svSwitchView)

    /**
     * single fails if the page shows no WebView or more than one.
     */
    private fun webView(page: Activity): WebView = shown(page.window.decorView).filterIsInstance<WebView>().single()

    /**
     * Asks the stub server's socket registry whether the user has a socket open.
     */
    private fun connected(userId: Int) = backend.server.withState { sockets.isConnected(userId) }

    /** The type of the last answer the push service gave the app (register or unregister). */
    private fun lastPushFeedback(): String? {
        // The main looper is idled first so that feedback broadcasts already posted have been
        // sent.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(TestSupport.app).broadcastIntents.lastOrNull { it.action == XGPushBaseReceiver.ACTION_FEEDBACK }
            ?.getStringExtra(XGPushBaseReceiver.EXTRA_TYPE)
    }

    /** How often the new-order sound was started: the alerts load it each time they play it. */
    /** RingManager's SoundPool. */
    private fun newOrderSoundPool(): SoundPool =
        (RingManager::class.java.getDeclaredField("soundPool\$delegate").apply { isAccessible = true }
            .get(RingManager.getInstance()) as Lazy<*>).value as SoundPool
}

/** The device's geocoder, answering from the places a test set (Robolectric's keeps its answers per instance, out of reach). */
@Implements(Geocoder::class)
class PlacesGeocoder {
    /**
     * places is static so a test sets it before the app asks; a test that doesn't set it keeps
     * whatever map was set before.
     */
    companion object {
        /** Place names to latitude and longitude. */
        var places = emptyMap<String, Pair<Double, Double>>()

        /**
         * Reports a geocoder on the device so the app goes on to use it.
         */
        @JvmStatic
        @Implementation
        fun isPresent(): Boolean = true
    }

    /** No address for a position (as Robolectric's geocoder answers): the location keeps the device's city. */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(emptyList())

    /**
     * Answers with every place whose key is contained in the asked name, at most maxResults of
     * them. For example, "成都市武侯区武侯祠大街" gives one Address at 30.642, 104.043, and an empty map
     * gives an empty list.
     */
    @Implementation
    fun getFromLocationName(name: String, maxResults: Int, listener: Geocoder.GeocodeListener) {
        listener.onGeocode(places.filterKeys { name.contains(it) }.values.take(maxResults).map { (lat, lng) ->
            Address(Locale.CHINA).apply { latitude = lat; longitude = lng }
        })
    }
}
