/*
 * Shows short toasts from any thread, using the application given to init or else
 * Fast4Android.CONTEXT. Calls from other threads are posted to the main looper.
 */
package io.github.evnevan.android.utilities

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import io.github.evnevan.android.Fast4Android

object ToastUtil {

    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    /**
     * Shows a short toast; from any thread. Null or empty messages show nothing.
     */
    @JvmStatic
    fun S(msg: String?) {
        if (msg.isNullOrEmpty()) return
        // Without init and without Fast4Android.CONTEXT, nothing is shown and no error is raised.
        val context: Context = application ?: Fast4Android.CONTEXT ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else {
            // Toast.makeText needs a Looper on its thread, so background calls run on the main
            // one.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        }
    }
}
