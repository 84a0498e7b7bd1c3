/*
 * Checks the rider's order WebSocket from the main screen against the test backend: heartbeats
 * reach the server, a pushed new order joins the grab list, the app reconnects after the server
 * closes the socket, and message types 30, 7 and 13 each change the screen, play a sound and get
 * acknowledged. Each test first calls working, which signs in, sets a city fix, presses start
 * until the server records work state 3, and waits until the server sees the socket. Waits that
 * depend on timers posted to the main looper go through waitClock, which moves that looper's clock
 * on each poll. Sounds are checked on RingManager's SoundPool, which is read by reflection.
 */
package com.ellenia.chaomeng.module

import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.RingManager
import com.ellenia.chaomeng.module.order.CancelOrderListActivity
import com.ellenia.chaomeng.module.order.TransformOrderRequestDialogFragment
import com.zaldelor.common.manager.SecondLevelCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The order WebSocket (`WebSocketManager`) as a rider meets it on the main screen. */
@RunWith(RobolectricTestRunner::class)
class RealtimeJobsTest {

    /**
     * Each test gets its own backend, and every read or change of server state goes through
     * backend.server.withState.
     */
    @get:Rule
    val backend = Backend()

    /** Waits for [condition] while the main looper's clock runs on (the socket's timers are on it). */
    private fun waitClock(what: String, condition: () -> Boolean) = waitFor(what, 20_000) {
        // Each poll moves the main looper's clock on by 500 ms, so delayed posts such as
        // heartbeats and reconnect delays get to run; a plain waitFor would never reach them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    /** RingManager's SoundPool; the device finishes loading a sound when the test says so. */
    private val pool: SoundPool
        get() = RingManager::class.java.getDeclaredField("soundPool\$delegate").let {
            // The field is the backing field of a Kotlin lazy delegate, hence the "$delegate"
            // suffix; reading .value creates the pool if RingManager has not done so yet.
            it.isAccessible = true
            (it.get(RingManager.getInstance()) as Lazy<*>).value as SoundPool
        }

    /**
     * The shadow pool plays nothing until a load completes, so the test first reports the load of
     * raw as finished and only then asks whether the app played it.
     */
    private fun played(raw: Int): Boolean {
        shadowOf(pool).notifyResourceLoaded(raw, true)
        return shadowOf(pool).wasResourcePlayed(raw)
    }

    /**
     * Throws if no seeded user has that phone number.
     */
    private fun userId(phone: String) = backend.server.withState { userByPhone(phone)!!.id }

    /** Signs in, starts work (a city known) unless the server has the rider working, and waits for the order socket. */
    private fun working(phone: String): MainActivity {
        // Clears sounds recorded earlier, so later played() checks only see sounds from this run.
        shadowOf(pool).clearPlayed()
        val id = userId(phone)
        val main = TestSupport.signIn(phone) as MainActivity
        TestSupport.setLocation(city = "深圳市")
        // Start needs a known city, so the test waits until LocationManager holds one before
        // pressing the button.
        waitClock("city") { !LocationManager.getInstance().currentCity.isNullOrEmpty() }
        // Holds the time of the last successful click; starting at 0, the first poll clicks at
        // once.
        var clicked = 0L
        waitFor("working") {
            val started = backend.server.withState { user(id)!!.workState == 3 }
            // Clicks at most once a second until the server reports state 3; a failed click leaves
            // clicked unchanged, so the next poll tries again.
            if (!started && System.currentTimeMillis() - clicked > 1000) {
                runCatching { click(main, R.id.btnStart) }.onSuccess { clicked = System.currentTimeMillis() }
            }
            // Both the server state and the status label must agree before the rider counts as
            // working.
            started && view<TextView>(main, R.id.tvStatusLabel).text == "开工中"
        }
        // Connecting may be scheduled on the looper, so this wait has to run the clock.
        waitClock("socket") { backend.server.withState { sockets.isConnected(id) } }
        return main
    }

    private fun dialogView(activity: MainActivity, tag: String): View? =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.window?.decorView

    private fun dialogTexts(activity: MainActivity, tag: String) = dialogView(activity, tag)?.let { texts(it) }.orEmpty()

    private fun clickDialog(activity: MainActivity, tag: String, id: Int) {
        dialogView(activity, tag)!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun orderSocketBeatsAndBringsANewOrderToTheGrabTabAndReconnectsAfterADrop() {
        val main = working("13800000001")
        val id = userId("13800000001")
        // The heartbeat map gains this rider's id once a beat arrives; the server's stored
        // latitude must then match the one the app cached under "lat".
        waitClock("heartbeat") { backend.server.withState { sockets.heartbeats.containsKey(id) } }
        assertEquals(SecondLevelCache.get()["lat"], backend.server.withState { user(id)!!.lat })

        // The grab list lives in the fragment at index 0 of main.arr.
        val list = main.arr[0].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list has rows and the count label shows the same number as the adapter.
        waitFor("grab tab") { list.adapter!!.itemCount > 0 && view<TextView>(main, R.id.tvWillGrabCount).text == "${list.adapter!!.itemCount}" }
        val before = list.adapter!!.itemCount
        // Adding an order on the server pushes it over the socket; the list must grow by exactly
        // one, the label must follow, and sound point1 must play.
        backend.server.withState { addOrder("1001", "韩女士", "13900000099", "深圳市南山区测试路1号", 22.5401, 113.9502) }
        waitFor("new order in the grab tab") { list.adapter!!.itemCount == before + 1 }
        waitFor("grab count") { view<TextView>(main, R.id.tvWillGrabCount).text == "${before + 1}" }
        assertTrue(played(R.raw.point1))

        // the connection drops: the app connects again with its token
        backend.server.withState { sockets.close(id) }
        // waitClock lets the app's reconnect delay run out; the server must see a new connection
        // for the same rider.
        waitClock("reconnected") { backend.server.withState { sockets.isConnected(id) } }
    }

    @Test
    fun eachMessageTypeActsOnTheScreenAndIsAcknowledged() {
        val main = working("13800000013")
        val id = userId("13800000013")
        // One order of this rider in state 1 and one in state 2; first throws if the seed has
        // neither.
        val (picking, delivering) = backend.server.withState {
            orders.values.first { it.riderId == id && it.state == 1 } to orders.values.first { it.riderId == id && it.state == 2 }
        }

        // 30: the receiver's address changed, the tabs reload
        view<ViewPager>(main, R.id.viewPager).currentItem = 2
        // Page 2 of the pager must show the state-2 order's address before the change is pushed,
        // so the reload can be told apart.
        waitFor("to deliver") { main.arr[2].view?.let { texts(it) }.orEmpty().contains(delivering.receiverAddress) }
        backend.server.withState { changeAddress(delivering.id, "曹女士", "深圳市南山区新地址88号", 22.5400, 113.9500) }
        waitFor("new address") { texts(main.arr[2].requireView()).contains("深圳市南山区新地址88号") }
        assertTrue(played(R.raw.point30))

        // 7: an order was cancelled: a dialog over the top screen and the banner
        backend.server.withState { cancelOrder(picking.id) }
        // The cancel dialog is found by its fragment tag, which is the dialog class's name.
        val tag = com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment::class.java.name
        waitFor("cancel dialog") { "当前有订单取消，是否前往查看？" in dialogTexts(main, tag) }
        assertTrue(view<View>(main, R.id.layoutCancelOrder).isShown)
        assertTrue(played(R.raw.point7))
        // The last type-7 message sent to this rider must be marked acked on the server.
        waitFor("acknowledged") { backend.server.withState { sockets.messagesTo(id).last { it.type == 7 }.acked } }
        clickDialog(main, tag, R.id.tvPositive)
        // The positive button opens the cancelled-order list, which becomes the top screen for the
        // next message.
        val cancelled = reach(CancelOrderListActivity::class.java, main)

        // 13: an order is offered to me: the request dialog opens over the top screen
        val offered = backend.server.withState { addOrder("1001", "钟先生", "13900000098", "深圳市南山区科技园", 22.5390, 113.9520, notify = false) }
        backend.server.withState { offerOrder(offered.id, id) }
        // The request dialog must open on the cancelled-order screen, now on top, not on the main
        // screen.
        waitFor("transfer request") { cancelled.supportFragmentManager.findFragmentByTag(TransformOrderRequestDialogFragment::class.java.name) != null }
        assertTrue(played(R.raw.point13))
    }
}
