/*
 * When the popup closes, fades the background view to transparent over 300 ms.
 * PopupBackgroundHideListener then hides the view and clears the activity's popup reference.
 */
package com.ellenia.chaomeng.module.detail

import android.view.View
import android.widget.PopupWindow

/**
 * PopupWindow 消失的监听器
 * 动画效果消失
 */
internal class OrderPopupDismissListener(
    val activity: OrderDetailActivity,
    val backgroundView: View
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        backgroundView
            .animate()
            .setDuration(300)
            .alpha(0f)
            .setListener(PopupBackgroundHideListener(this))
            .start()
    }
}
