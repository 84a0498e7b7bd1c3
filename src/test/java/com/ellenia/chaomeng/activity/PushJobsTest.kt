/*
 * Checks the app's push handling against the test's stub server. A signed-in rider's push
 * registration token ends up both in the app's cache under appid and at the server. A notification
 * tap whose payload names no order id falls back to the usual start. The manifest routes each push
 * broadcast action to its receiver. Each test begins with TestSupport.start or signIn, which clear
 * the cache and the app's singletons first, and waits go through waitFor because registration and
 * requests finish off the main thread.
 */
package com.ellenia.chaomeng.activity

import android.content.Intent
import android.os.Looper
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.login.LoginActivity
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.receiver.HuaweiReceiver
import com.ellenia.chaomeng.receiver.MessageReceiver
import com.huawei.hms.support.api.push.PushReceiver
import com.tencent.android.tpush.XGPushBaseReceiver
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.model.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push: registration at start, notification taps on the start screen, and the push receivers. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    /**
     * Each test gets its own stub server, whose state is only read or changed inside
     * server.withState blocks.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Opens the start screen the way a notification tap does, with the raw payload string as the
     * customContent extra; parsing it is left wholly to SplashActivity.
     */
    private fun tapNotification(customContent: String): SplashActivity =
        TestSupport.launch(SplashActivity::class.java, Intent(app, SplashActivity::class.java).putExtra("customContent", customContent))

    @Test
    fun theMainScreenRegistersForPushAndEveryRequestCarriesTheDeviceTokenAsAppId() {
        // The rider's id is looked up before signing in, so the last wait can read the appId the
        // server stored for that id.
        val id = backend.server.withState { userByPhone("13800000001")!!.id }
        val main = TestSupport.signIn("13800000001")
        // the push service's answer, as its receiver gets it
        var token: String? = null
        // The token is read from the feedback broadcast the push library sends, filtered to
        // register feedback; lastOrNull takes the newest if registration ran more than once.
        waitFor("registered") {
            token = shadowOf(app).broadcastIntents.lastOrNull {
                it.action == XGPushBaseReceiver.ACTION_FEEDBACK && it.getStringExtra(XGPushBaseReceiver.EXTRA_TYPE) == XGPushBaseReceiver.TYPE_REGISTER
            }?.getStringExtra(XGPushBaseReceiver.EXTRA_TOKEN)
            token != null
        }
        assertEquals(token, SecondLevelCache.get()["appid"])
        // Opening the personal screen makes the app send requests, and the server only records the
        // token for this rider if those requests carry it.
        click(main, R.id.ivPersonal)
        reach(PersonalActivity::class.java, main)
        waitFor("appId at the server") { backend.server.withState { appIds[id] } == token }
    }

    @Test
    fun aNotificationWithoutAnOrderStartsTheAppAsUsual() {
        // The payload below is a JSON array whose first element's extra field is itself a JSON
        // string holding only orderNo, with no id.
        TestSupport.start()
        // not the payload's JSON: the usual start (no session: the login screen)
        assertTrue(TestSupport.next(tapNotification("no json")) is LoginActivity)
        // an order number without its id: the start screen closes and the usual start follows
        val splash = tapNotification("[{\"extra\":\"{\\\"orderNo\\\":\\\"CM1\\\"}\"}]")
        // Idling lets the start screen handle the payload; without it, isFinishing would not yet
        // be set.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        assertTrue(TestSupport.next(splash) is LoginActivity)
    }

    @Test
    fun thePushReceiversGetTheirBroadcastsAndAHuaweiSoundIsPostedToTheAppsEvents() {
        TestSupport.start()
        // queryBroadcastReceivers reads the manifest, so these three checks show declaration only;
        // only the Huawei path is then delivered for real.
        fun receivers(action: String) = app.packageManager.queryBroadcastReceivers(Intent(action).setPackage(app.packageName), 0).map { it.activityInfo.name }
        assertTrue(receivers(XGPushBaseReceiver.ACTION_FEEDBACK).contains(MessageReceiver::class.java.name))
        assertTrue(receivers(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).contains(MessageReceiver::class.java.name))
        assertTrue(receivers(PushReceiver.ACTION_RECEIVE).contains(HuaweiReceiver::class.java.name))
        val events = ArrayList<Event<*>>()
        // Collects every Event posted to the default bus; it is unregistered in finally so later
        // tests on the same static bus don't add to this list.
        val subscriber = object {
            @Subscribe
            fun on(event: Event<*>) {
                events += event
            }
        }
        EventBus.getDefault().register(subscriber)
        try {
            // The message data is sent as the bytes of a JSON object because the receiver reads a
            // byte array.
            app.sendBroadcast(Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.packageName)
                .putExtra(PushReceiver.EXTRA_MSG_DATA, "{\"sound\":\"point7\"}".toByteArray()))
            waitFor("event") { events.isNotEmpty() }
            // Only the first event is checked, so later posts to the bus can't fail the test.
            assertEquals(264, events[0].code)
            assertEquals("point7", events[0].data)
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }
}
