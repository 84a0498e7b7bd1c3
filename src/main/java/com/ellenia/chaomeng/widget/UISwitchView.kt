package com.ellenia.chaomeng.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * An iOS-style on/off switch. A tap does not flip it by itself when a listener is set: the
 * listener is told the state the user asked for and calls [toggleSwitch] once the change has
 * taken effect (for instance after the server accepted it). Without a listener a tap flips it.
 */
class UISwitchView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnStateChangedListener {
        /** [state] is the state the user asked for: the opposite of the current one. */
        fun stateChange(view: UISwitchView, state: Boolean)
    }

    var isOpened = false
        private set

    private var listener: OnStateChangedListener? = null

    /** 0 shows off, 1 shows on; animated between. */
    private var fraction = 0f

    private var animator: ValueAnimator? = null

    private val density = resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val trackRect = RectF()

    init {
        isClickable = true
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        this.listener = listener
    }

    /**
     * Shows [open], sliding the knob over when the view is on screen.
     */
    fun toggleSwitch(open: Boolean) {
        if (open == isOpened) return
        isOpened = open
        animator?.cancel()
        val target = if (open) 1f else 0f
        if (!isAttachedToWindow) {
            fraction = target
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(fraction, target).apply {
            duration = 200
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                if (event.x in 0f..width.toFloat() && event.y in 0f..height.toFloat()) {
                    performClick()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        val listener = listener
        if (listener != null) {
            listener.stateChange(this, !isOpened)
        } else {
            toggleSwitch(!isOpened)
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize((51 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize((31 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        fraction = if (isOpened) 1f else 0f
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        if (right <= left || bottom <= top) return
        val radius = (bottom - top) / 2

        // track: grey when off, green when on
        paint.style = Paint.Style.FILL
        paint.color = blend(COLOR_OFF, COLOR_ON, fraction)
        trackRect.set(left, top, right, bottom)
        canvas.drawRoundRect(trackRect, radius, radius, paint)

        // knob with a thin outline
        val inset = 2 * density
        val knobRadius = radius - inset
        val cx = left + radius + (right - left - 2 * radius) * fraction
        val cy = top + radius
        paint.color = Color.WHITE
        canvas.drawCircle(cx, cy, knobRadius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = density / 2
        paint.color = COLOR_KNOB_EDGE
        canvas.drawCircle(cx, cy, knobRadius, paint)
    }

    private fun blend(from: Int, to: Int, t: Float): Int {
        fun channel(shift: Int): Int {
            val a = from shr shift and 0xff
            val b = to shr shift and 0xff
            return (a + (b - a) * t).toInt() and 0xff
        }
        return (channel(24) shl 24) or (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
    }

    companion object {
        private val COLOR_ON = Color.parseColor("#4cd964")
        private val COLOR_OFF = Color.parseColor("#e5e5e5")
        private val COLOR_KNOB_EDGE = Color.parseColor("#1a000000")
    }
}
