package io.github.evnevan.pomelo

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.github.evnevan.pomelo.dialog.ProgressDialogController

/**
 * Shows the controller's progress dialog while the request runs: from subscription until the
 * request fails, completes or is disposed.
 */
open class ProgressDialogSubscriber<T>(
    private val activity: Activity,
    private val controller: ProgressDialogController
) : AndroidSubscriber<T>() {

    private var showing = false

    override fun onStart() {
        super.onStart()
        val destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
        if (activity.isFinishing || destroyed) {
            return
        }
        showing = true
        @Suppress("UNCHECKED_CAST")
        controller.onDialogShow(activity, this as AndroidSubscriber<Any?>)
    }

    override fun onError(throwable: Throwable) {
        dismissDialog()
        super.onError(throwable)
    }

    override fun onComplete() {
        dismissDialog()
        super.onComplete()
    }

    override fun dispose() {
        super.dispose()
        dismissDialog()
    }

    private fun dismissDialog() {
        if (!showing) {
            return
        }
        showing = false
        // The dialog belongs to the main thread even when the subscriber is called elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            controller.onDialogDismiss()
        } else {
            Handler(Looper.getMainLooper()).post { controller.onDialogDismiss() }
        }
    }
}
