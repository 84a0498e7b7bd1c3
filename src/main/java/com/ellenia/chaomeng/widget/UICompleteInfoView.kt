/*
 * Renders a drawable as this text view's background and sweeps a moving light band across it.
 * onSizeChanged draws the drawable into a bitmap of the view's size, builds the gradient and its
 * matrix, and starts the animator. onDraw then paints the bitmap, then the gradient limited to the
 * bitmap's pixels, then the text. The looping animator shifts the gradient's local matrix on each
 * step and invalidates, and visibility callbacks pause or resume it.
 */
package com.ellenia.chaomeng.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.ellenia.chaomeng.R

import io.github.evnevan.android.ext.dp2px

/**
 * 认证按钮
 */
class UICompleteInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Set only in onSizeChanged once the width and height are positive; onDraw draws it on every frame, so it
     * must exist before the first draw.
     */
    private lateinit var bitmap: Bitmap

    /**
     * SRC_ATOP keeps the destination alpha, so the band only shows where the bitmap already has
     * pixels and never outside the drawable's shape.
     */
    private val xfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

    private var mPaint = Paint()
    private var rect = Rect()
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bitmap.createBitmap throws on a zero size, so nothing is built until the view has a
        // width and a height.
        if (getWidth() > 0 && getHeight() > 0) {
            var drawable = resources.getDrawable(R.drawable.shape_main_point)
            drawable.setBounds(0, 0, w, h)
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            drawable.draw(Canvas(bitmap))

            //闪光初始化
            val colors = intArrayOf(0x00FFFFFF, 0x73FFFFFF, 0x00FFFFFF, 0x99FFFFFF.toInt(), 0x00FFFFFF)
            val stops = floatArrayOf(0.2f, 0.35f, 0.5f, 0.7f, 1.0f)

            // The gradient runs from the top-left corner to half the width at the bottom, so the
            // band is slanted; CLAMP extends the end colors beyond that span.
            mGradient = LinearGradient(0f, 0f, getWidth() / 2f, getHeight().toFloat(), colors, stops, Shader.TileMode.CLAMP)
            mGradientMatrix = Matrix()
            mGradientMatrix.setTranslate(-2f * getWidth(), getHeight().toFloat())
            mGradient.setLocalMatrix(mGradientMatrix)
            // The band is drawn only from 20dp in from the left edge to the right edge.
            rect.set(dp2px(20), 0, w, h)
            valueAnimator.start()
        }
    }

    private var mTranslateX: Float = 0f
    private var mTranslateY: Float = 0f

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            valueAnimator.resume()
        } else {
            valueAnimator.pause()
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            valueAnimator.resume()
        } else {
            valueAnimator.pause()
        }
    }


    override fun onDraw(canvas: Canvas) {
        // Clears the shader left from the previous frame so the bitmap is drawn without the
        // gradient.
        mPaint.shader = null
        canvas.drawBitmap(bitmap, 0f, 0f, mPaint)
        mPaint.setXfermode(xfermode)
        mPaint.setShader(mGradient)
        canvas.drawRect(rect, mPaint)
        // Resetting the xfermode keeps the next frame's bitmap draw from being blended.
        mPaint.setXfermode(null)
        // Text is drawn last, above both the bitmap and the band.
        super.onDraw(canvas)
    }

    /**
     * Declared before the init block, so it exists when the listener is attached there; one pass
     * from 0 to 1 takes 5 seconds and repeats forever.
     */
    private val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    init {
        valueAnimator.duration = 5000
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener {
            val process = it.animatedValue as Float
            // Moves the band diagonally: with width 200 and height 40, progress 0 gives (-80, 0)
            // and progress 1 gives (720, 40).
            mTranslateX = 4 * width * process - 2 * height
            mTranslateY = height * process
            mGradientMatrix.setTranslate(mTranslateX, mTranslateY)
            mGradient.setLocalMatrix(mGradientMatrix)
            invalidate()
        }
    }

    /**
     * 闪光实现
     */
    private lateinit var mGradient: Shader

    private lateinit var mGradientMatrix: Matrix

}
