/*
 * Draws a full ring track in one color and, on top, an arc in another color whose sweep is the
 * progress fraction, starting at the top and running clockwise. Colors, fraction, stroke width and
 * radius are read from XML attributes in init, and setProgressRate changes the fraction and
 * redraws. onMeasure derives the radius from the available size when none is set, then sizes the
 * view to the ring's outer diameter. onDraw uses that radius to lay out the arc bounds.
 */
package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.zaldelor.architecture.R

import org.jetbrains.anko.dip

/**
 * 实现一个圆环背景的进度条的自定义View
 */
class ProgressRingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var mRingDefaultColor: Int = Color.WHITE
    private var mRingProgressBarColor: Int = Color.BLUE

    /**
     * 默认进度0%
     */
    private var mRingProgressRate: Float = 0f
    /**
     * Stroke width in pixels, 3dp when attributes are given without it.
     */
    private var mRingWidth = 0f
    /**
     * Zero or less means the radius is derived from the measured size in computeRadius.
     */
    private var mRingRadius = 0f

    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRectF = RectF()

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ProgressRingView, 0, 0)
            mRingDefaultColor = typedArray.getColor(R.styleable.ProgressRingView_yjlc_ring_default__color, Color.WHITE)
            mRingProgressBarColor = typedArray.getColor(R.styleable.ProgressRingView_yjlc_ring_progress_bar_color, Color.BLUE)
            mRingProgressRate = typedArray.getFloat(R.styleable.ProgressRingView_yjlc_ring_progress_rate, 0f)
            mRingWidth = typedArray.getDimension(R.styleable.ProgressRingView_yjlc_ring_width, this.context.dip(3).toFloat())
            mRingRadius = typedArray.getDimension(R.styleable.ProgressRingView_yjlc_ring_radius, 0f)
            typedArray.recycle()
        }
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mRingWidth
        // Values above 1 are capped at 1, a full circle.
        mRingProgressRate = if(mRingProgressRate > 1) 1f else mRingProgressRate
    }

    /**
     * 设置进度条的进度值
     */
    fun setProgressRate(rate: Float) {
        mRingProgressRate = if(rate > 1) 1f else rate
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var vWidth = MeasureSpec.getSize(widthMeasureSpec)
        var vHeight = MeasureSpec.getSize(heightMeasureSpec)

        mRingRadius = computeRadius(vWidth, vHeight)
        // Size is twice the radius plus the width on each side; radius 20 and width 3 give 46 px
        // square.
        setMeasuredDimension(((mRingRadius + mRingWidth) * 2).toInt(), ((mRingRadius + mRingWidth) * 2).toInt())
    }

    private fun computeRadius(width: Int, height: Int): Float {
        if(mRingRadius <= 0) {
            // A 100x80 spec with width 3 gives 80/2 - 3 = 37; once positive, the radius is kept on
            // later measures.
            mRingRadius = (Math.min(width, height) / 2f) - mRingWidth
        }
        return mRingRadius
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // 绘制默认的圆圈
        mPaint.color = mRingDefaultColor
        mRectF.left = mRingWidth / 2f
        mRectF.top = mRingWidth / 2f
        // Insetting by half the stroke keeps it inside the view: radius 37 and width 3 give a rect
        // from 1.5 to 78.5, so the stroke's outer edge reaches 80.
        mRectF.right = mRingRadius * 2 + mRingWidth + mRingWidth / 2
        mRectF.bottom = mRingRadius * 2 + mRingWidth + mRingWidth / 2
        canvas?.drawArc(mRectF, -90f, 360f, false, mPaint)

        // 绘制进度条部分
        mPaint.color = mRingProgressBarColor
        // Sweep is the fraction times 360 degrees, so 0.25 draws a quarter arc from the top
        // clockwise.
        canvas?.drawArc(mRectF, -90f, mRingProgressRate * 360f, false, mPaint)
    }
}
