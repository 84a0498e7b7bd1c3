/*
 * After the fade-out ends, removes the background view from layout and clears the activity's
 * stored popup, reaching both through the dismiss listener.
 */
package com.ellenia.chaomeng.module.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class PopupBackgroundHideListener(
    private val listener: OrderPopupDismissListener
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        listener.backgroundView.visibility = View.GONE
        listener.activity.prePopupWindow = null
    }
}
