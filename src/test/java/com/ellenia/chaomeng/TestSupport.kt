package com.ellenia.chaomeng

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import com.ellenia.chaomeng.activity.SplashActivity
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.WebSocketState
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the tests share: driving the screens as a rider does, and waiting for the app and the server. */
object TestSupport {

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [condition] holds (the app's requests run on other threads). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // a view that is not shown yet (see [view]) is waited for as well
            if (try { condition() } catch (e: AssertionError) { false }) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            SystemClock.sleep(20)
        }
    }

    /** The rider allows every permission the app asks for (the dialog is the host's part). */
    fun grantPermissions() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    /**
     * The device's position, as Android's LocationManager reports it (the AMap location stand-in reads it);
     * [city] is what the reverse geocoding names (none by default).
     */
    fun setLocation(latitude: Double = 22.54, longitude: Double = 113.95, city: String? = null) {
        val manager = app.getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).simulateLocation(Location(provider).apply {
                this.latitude = latitude
                this.longitude = longitude
                time = System.currentTimeMillis()
                if (city != null) extras = android.os.Bundle().apply { putString("city", city) }
            })
        }
    }

    /** Starts [cls] as the program would (with [intent]'s extras) and brings it to the resumed state. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().also { controllers[it.get()] = it }.get()

    private val controllers = java.util.WeakHashMap<Activity, org.robolectric.android.controller.ActivityController<out Activity>>()

    /** The controller of a screen that [launch] opened, to pause, resume or stop it as the system does. */
    fun controller(activity: Activity): org.robolectric.android.controller.ActivityController<out Activity> = controllers[activity]!!

    /** The next screen that [from] (or the application) started, opened; null when none was started. */
    fun next(from: Activity? = null): Activity? {
        val intent = from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity ?: return null
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return null
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(name) as Class<Activity>, intent)
    }

    /** Follows the screens [from] starts until one of class [cls] opens. */
    fun <T : Activity> reach(cls: Class<T>, from: Activity? = null, timeoutMs: Long = 10_000): T {
        var current = from
        var found: Activity? = null
        waitFor(cls.simpleName, timeoutMs) {
            val opened = next(current)
            if (opened != null) current = opened
            if (cls.isInstance(opened)) found = opened
            found != null
        }
        return cls.cast(found)!!
    }

    /** Starts the program from its launcher screen, the way the rider opens the app. */
    fun start(): Activity {
        // each test is a fresh install: the app's cache (held in a static across tests) starts empty
        com.zaldelor.common.manager.SecondLevelCache.get().clear()
        // and the app's singletons drop what they made with the previous test's application
        forgetSingletons()
        grantPermissions()
        setLocation()
        val splash = launch(SplashActivity::class.java)
        return next(splash) ?: splash
    }

    /**
     * The app's singletons that hold the application they were made with (the location client, the
     * dial database, the order socket) let it go, so that the next start makes them anew for the current one; the
     * location client is ended the way a destroyed screen ends it. Without this, a test after another
     * sees the earlier test's device (its position and city) through the location client.
     */
    private fun forgetSingletons() {
        com.ellenia.chaomeng.data.local.DialDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        com.ellenia.chaomeng.socket.WebSocketManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = object : androidx.lifecycle.LifecycleOwner {
            val registry = androidx.lifecycle.LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        com.ellenia.chaomeng.module.common.LocationManager.getInstance().attachLifeCycleOwner(owner) { _, _ -> }
        owner.registry.currentState = androidx.lifecycle.Lifecycle.State.CREATED
        owner.registry.currentState = androidx.lifecycle.Lifecycle.State.DESTROYED
    }

    /**
     * Ends what the app still has under way when a test ends, as the end of its process would, while
     * the test's server still answers: the order socket closes (its listener has seen it close), Rx's
     * threads take no more work and end, and the requests under way are cancelled and have ended.
     * Without this, a request or a reconnect of one test reaches the next test's server with a token
     * that server never issued, and its answer (1009) logs the next test's rider out.
     */
    fun quiet() {
        val manager = com.ellenia.chaomeng.socket.WebSocketManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.get(null)
        val socket = manager?.let { it.javaClass.getDeclaredField("mWebSocket").apply { isAccessible = true }.get(it) as WebSocket? }
        if (socket != null && (socket.state == WebSocketState.CONNECTING || socket.state == WebSocketState.OPEN)) {
            val closed = java.util.concurrent.CountDownLatch(1)
            socket.addListener(object : WebSocketAdapter() {
                override fun onDisconnected(websocket: WebSocket?, serverCloseFrame: WebSocketFrame?, clientCloseFrame: WebSocketFrame?, closedByServer: Boolean) = closed.countDown()
                override fun onConnectError(websocket: WebSocket?, exception: WebSocketException?) = closed.countDown()
            })
            socket.disconnect()
            closed.await(10, java.util.concurrent.TimeUnit.SECONDS)
        }
        Schedulers.shutdown()
        val legacy = com.zaldelor.common.http.RetrofitMachine::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
        val clients = listOfNotNull(com.ellenia.chaomeng.lanuch.provider.NetworkServiceProvider.OK_HTTP_CLIENT,
            (legacy as com.zaldelor.common.http.RetrofitMachine?)?.retrofit?.callFactory() as okhttp3.OkHttpClient?)
        clients.forEach { it.dispatcher().cancelAll() }
        Thread.getAllStackTraces().keys.filter { it.name.startsWith("RxCachedThreadScheduler") || it.name.startsWith("RxComputationThreadPool") }
            .forEach { it.join(20_000) }
        val end = System.currentTimeMillis() + 20_000
        while (clients.any { it.dispatcher().runningCallsCount() > 0 } && System.currentTimeMillis() < end) Thread.sleep(10)
        Schedulers.start()
    }

    /** Logs in with phone and password from the login screen's password page and returns the main screen. */
    fun signIn(phone: String, password: String = "abc123"): Activity {
        val login = start()
        click(login, R.id.tvPhoneNumberLogin)
        type(login, R.id.phoneInput, phone, page = 1)
        type(login, R.id.passwordInput, password)
        click(login, R.id.btnLogin, page = 1)
        return reach(com.ellenia.chaomeng.module.MainActivity::class.java, login)
    }

    /** The [page]-th visible view with [id] in [activity] (pages of a ViewPager share ids). */
    fun <T : View> view(activity: Activity, id: Int, page: Int = 0): T {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == id && v.isShown) found += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        @Suppress("UNCHECKED_CAST")
        return (found.getOrNull(page) ?: found.firstOrNull() ?: throw AssertionError("no view ${activity.resources.getResourceEntryName(id)} shown")) as T
    }

    fun click(activity: Activity, id: Int, page: Int = 0) {
        view<View>(activity, id, page).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String, page: Int = 0) {
        view<EditText>(activity, id, page).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the TextViews shown under [root] (an activity's or a dialog's decor view, or a page). */
    fun texts(root: View): List<String> {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is android.widget.TextView && v.text.isNotEmpty()) found += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    /** The text of the last toast shown. */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
