package com.zaldelor.architecture.anko

import android.os.SystemClock
import android.view.View

/**
 * Clicks closer together than this, in milliseconds, count as one.
 */
private const val SINGLE_CLICK_INTERVAL = 500L

/**
 * 防止重复点击: replaces the click listener with one that runs [action] for the first click and
 * ignores any further click within [SINGLE_CLICK_INTERVAL] of the last accepted one.
 */
fun View.onSingleClick(action: (View) -> Unit) {
    // Starts one interval back, so the very first click always passes.
    var lastClickTime = -SINGLE_CLICK_INTERVAL
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= SINGLE_CLICK_INTERVAL) {
            lastClickTime = now
            action(view)
        }
    }
}
