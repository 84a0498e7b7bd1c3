/*
 * Turns a rightward drag that starts near the left edge into a swipe-back. dispatchTouchEvent sees
 * each event before any child view does, so the swipe can take over the gesture. The four fields
 * carry one gesture: ACTION_DOWN resets them, ACTION_MOVE decides once whether to swipe and then
 * moves the content, and ACTION_UP or ACTION_CANCEL finishes the screen or slides the content
 * back.
 */
package io.github.evnevan.android.core

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.databinding.ViewDataBinding
import kotlin.math.abs

/**
 * An AbstractActivity that a swipe from its left edge closes: the content follows the finger and
 * the screen finishes when it is let go past a third of its width.
 */
abstract class AbstractSwipeBackActivity<B : ViewDataBinding> : AbstractActivity<B>() {

    private val touchSlop by lazy { ViewConfiguration.get(this).scaledTouchSlop }
    /**
     * EDGE_DP in pixels, e.g. 72px at density 3, so a down at rawX 72 or less counts as an edge
     * start.
     */
    private val edgeSize by lazy { (EDGE_DP * resources.displayMetrics.density).toInt() }

    private var downX = 0f
    private var downY = 0f
    private var fromEdge = false
    private var swiping = false

    private val content: View?
        get() = findViewById(android.R.id.content)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                fromEdge = downX <= edgeSize
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> if (fromEdge) {
                val dx = ev.rawX - downX
                // Starts the swipe at most once per gesture, and only for a mostly horizontal
                // move: with a slop of 24, dx 30 and dy 10 start it, while dx 30 and dy 40 do not.
                if (!swiping && dx > touchSlop && dx > abs(ev.rawY - downY)) {
                    swiping = true
                    // The views under the finger stop getting this gesture.
                    super.dispatchTouchEvent(MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL })
                }
                if (swiping) {
                    content?.translationX = dx.coerceAtLeast(0f)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (swiping) {
                swiping = false
                val view = content
                val width = view?.width ?: 0
                // A cancel never finishes the screen; on content 1080px wide, an up must land more
                // than 360px right of the down.
                if (ev.actionMasked == MotionEvent.ACTION_UP && width > 0 && ev.rawX - downX > width / 3f) {
                    finish()
                } else {
                    view?.animate()?.translationX(0f)?.start()
                }
                // The up is consumed, because the children already got a cancel.
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private companion object {
        const val EDGE_DP = 24
    }
}
