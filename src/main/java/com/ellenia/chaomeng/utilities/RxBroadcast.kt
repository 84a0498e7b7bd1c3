package com.ellenia.chaomeng.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.github.evnevan.android.Fast4Android
import io.reactivex.Observable

/**
 * In-app broadcasts by action name. They travel as ordinary broadcasts restricted to this app's
 * package and not exported, so only this process's receivers see them; receivers run on the main
 * thread, whichever thread sent the broadcast.
 *
 * A registration lives from subscription until the subscriber disposes it or [owner] is
 * destroyed, whichever comes first; at that point the receiver is unregistered and the stream
 * completes.
 */
class RxBroadcast(private val owner: LifecycleOwner) {

    /**
     * Emits every broadcast Intent whose action is one of [actions].
     */
    fun register(vararg actions: String): Observable<Intent> = Observable.create<Intent> { emitter ->
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onComplete()
            return@create
        }
        val context = Fast4Android.CONTEXT.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (!emitter.isDisposed) {
                    emitter.onNext(intent)
                }
            }
        }
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        registerReceiver(context, receiver, filter)

        val destroyObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onComplete()
            }
        }
        lifecycle.addObserver(destroyObserver)

        emitter.setCancellable {
            context.unregisterReceiver(receiver)
            lifecycle.removeObserver(destroyObserver)
        }
    }

    companion object {

        /**
         * Sends [action] to the receivers registered through [register]. Each pair becomes an
         * extra under the same rules as [route]'s parameters.
         */
        fun sendBordCast(action: String, vararg extras: Pair<String, Any?>) {
            val context = Fast4Android.CONTEXT.applicationContext
            val intent = Intent(action)
            intent.setPackage(context.packageName)
            if (extras.isNotEmpty()) {
                intent.putExtras(pairsToBundle(extras))
            }
            context.sendBroadcast(intent)
        }

        /**
         * From Android 13 on, a receiver for non-system broadcasts must say whether it is
         * exported; these are private to the app.
         */
        private fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }
}
