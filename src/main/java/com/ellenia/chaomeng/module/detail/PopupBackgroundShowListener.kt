/*
 * Makes the background view visible when its animation starts, so that a show animation on a gone
 * view is seen from its first frame.
 */
package com.ellenia.chaomeng.module.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * 背景动画显示的监听器
 */
internal class PopupBackgroundShowListener constructor(
    private val backgroundView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        backgroundView.visibility = View.VISIBLE
    }
}
