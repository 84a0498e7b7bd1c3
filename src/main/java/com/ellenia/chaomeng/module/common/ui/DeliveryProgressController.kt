/*
 * Adapts the progress-dialog contract to LoadingDialogFragment: onDialogShow creates and shows
 * one, and onDialogDismiss dismisses it and clears the reference.
 */
package com.ellenia.chaomeng.module.common.ui

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.dialog.ProgressDialogController

class DeliveryProgressController : ProgressDialogController {

    var loadingFragment: LoadingDialogFragment? = null

    override fun onDialogDismiss() {
        // Allowing state loss keeps dismissal from throwing after the activity has saved its
        // state.
        loadingFragment?.dismissAllowingStateLoss()
        loadingFragment = null
    }

    override fun onDialogShow(activity: Activity, subscriber: AndroidSubscriber<Any?>) {
        loadingFragment = LoadingDialogFragment()
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        loadingFragment!!.show(
            (activity as FragmentActivity).supportFragmentManager,
            LoadingDialogFragment::class.java.simpleName
        )
    }
}
