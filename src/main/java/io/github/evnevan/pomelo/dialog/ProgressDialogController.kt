package io.github.evnevan.pomelo.dialog

import android.app.Activity
import io.github.evnevan.pomelo.AndroidSubscriber

/**
 * Shows and hides the progress dialog of a ProgressDialogSubscriber. The subscriber is passed so a
 * dialog may cancel the request.
 */
interface ProgressDialogController {

    fun onDialogShow(activity: Activity, subscriber: AndroidSubscriber<Any?>)

    fun onDialogDismiss()
}
