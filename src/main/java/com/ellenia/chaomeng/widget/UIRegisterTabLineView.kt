/*
 * Draws a small marker image that slides along the top edge of the view to follow a ViewPager's
 * scroll. After setupWithViewPager registers the view, onPageScrolled stores the page and offset
 * and recomputes the marker's rectangle. onSizeChanged recomputes it from the same stored values,
 * and onDraw scales the image into it. The rectangle is also saved and restored across state
 * changes.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.ellenia.chaomeng.R

class UIRegisterTabLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {
    val bitmapRect = RectF()
    val paint = Paint()

    private var pagePosition = 0
    private var pageOffset = 0f

    /**
     * Side of the square marker: 10dp converted to pixels.
     */
    val bitmapSize = 10 * resources.displayMetrics.density

    val image: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_register_check)

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixel: Int) {
        pagePosition = position
        pageOffset = positionOffset
        // Marker centers sit at a quarter and three quarters of the width, using integer division:
        // with width 400 and a 30px marker, page 0 at offset 0.5 gives start 85 and left 185;
        // offset 1 gives 285, centered at 300.
        var start = (width / 4).toFloat() - (bitmapSize / 2) + ((width / 2) * position)
        var end = ((width / 4) * 3).toFloat()
        var offsetX = (start + (end - bitmapSize / 2 - start) * positionOffset)
        bitmapRect.set(offsetX, 0f, offsetX + bitmapSize, bitmapSize)
        invalidate()
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The marker follows the last reported page; before any scroll, it is centered at a quarter of the width, at the top edge.
        var left = (width / 4).toFloat() - (bitmapSize / 2) + ((width / 2) * pagePosition)
        left += (((width / 4) * 3).toFloat() - bitmapSize / 2 - left) * pageOffset
        bitmapRect.set(left, 0f, left + bitmapSize, bitmapSize)
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null source rect scales the whole image into bitmapRect.
        canvas.drawBitmap(image, null, bitmapRect, paint)
    }

    /**
     * 保存Marker位置，屏幕旋转后恢复
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val state = Bundle()
        state.putParcelable("superState", superState)
        state.putFloat("left", bitmapRect.left)
        state.putFloat("top", bitmapRect.top)
        state.putFloat("right", bitmapRect.right)
        state.putFloat("bottom", bitmapRect.bottom)
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any missing key keeps that
        // edge's current value.
        if (state is Bundle) {
            bitmapRect.set(state.getFloat("left", bitmapRect.left), state.getFloat("top", bitmapRect.top),
                    state.getFloat("right", bitmapRect.right), state.getFloat("bottom", bitmapRect.bottom))
            // View only accepts its own saved state, so hand it the wrapped one
            super.onRestoreInstanceState(state.getParcelable<Parcelable>("superState"))
            return
        }
        // Any other state goes to View unchanged.
        super.onRestoreInstanceState(state)
    }

}
