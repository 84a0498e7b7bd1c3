/*
 * Ties the indicator to one ViewPager at a time. setViewPager hooks the pager's page and adapter
 * listeners, and attachAdapter moves the data set observer to whichever adapter is current. Page
 * scrolls store position and offset for onDraw, while adapter or data changes go through
 * updateCount, which refreshes the dot count and requests a new layout. Until setViewPager is
 * called, or while the adapter is null or empty, count is 0 and nothing is drawn.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots, one per page of the attached ViewPager; the current page's dot is drawn as a
 * longer, darker bar that slides along while the pages are dragged. It follows the pager's
 * adapter, including later data changes and adapter swaps.
 */
class UIViewPagerIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Kept so that a later setViewPager call can take the listeners off the previous pager.
     */
    private var viewPager: ViewPager? = null

    /**
     * The adapter the observer is registered on, so it can be unregistered when the pager switches
     * adapters.
     */
    private var adapter: PagerAdapter? = null

    private var count = 0

    /**
     * Index of the page at the left edge during a drag, as ViewPager reports it; offset is the
     * fraction, from 0 to 1, moved toward position + 1.
     */
    private var position = 0

    private var offset = 0f

    private val density = resources.displayMetrics.density

    private val dotSize = 6 * density

    private val dotGap = 6 * density

    private val selectedLength = 14 * density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val rect = RectF()

    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            updateCount()
        }

        override fun onInvalidated() {
            updateCount()
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@UIViewPagerIndicator.position = position
            offset = positionOffset
            invalidate()
        }

        override fun onPageSelected(position: Int) {
            this@UIViewPagerIndicator.position = position
            offset = 0f
            invalidate()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    private val adapterChangeListener = ViewPager.OnAdapterChangeListener { _, _, newAdapter ->
        attachAdapter(newAdapter)
    }

    fun setViewPager(viewPager: ViewPager) {
        // Unhooks the old pager first; without this, both pagers would move the dots.
        this.viewPager?.let {
            it.removeOnPageChangeListener(pageChangeListener)
            it.removeOnAdapterChangeListener(adapterChangeListener)
        }
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.addOnAdapterChangeListener(adapterChangeListener)
        position = viewPager.currentItem
        offset = 0f
        attachAdapter(viewPager.adapter)
    }

    private fun attachAdapter(newAdapter: PagerAdapter?) {
        adapter?.unregisterDataSetObserver(dataSetObserver)
        adapter = newAdapter
        newAdapter?.registerDataSetObserver(dataSetObserver)
        updateCount()
    }

    private fun updateCount() {
        count = adapter?.count ?: 0
        // A data change can move the current item, so the position is read again instead of kept.
        viewPager?.let { position = it.currentItem }
        // The measured width depends on count, so a change in count needs a new layout and not
        // just a redraw.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // One long bar plus a dot and a gap for each other page, for example with 3 pages at
        // density 1: 14 + 2 × 12 = 38 px.
        val contentWidth = if (count > 0) selectedLength + (count - 1) * (dotSize + dotGap) else 0f
        val width = resolveSize(contentWidth.toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        if (count <= 0) return
        val contentWidth = selectedLength + (count - 1) * (dotSize + dotGap)
        val availableWidth = width - paddingLeft - paddingRight
        var x = paddingLeft + (availableWidth - contentWidth) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - dotSize) / 2
        val radius = dotSize / 2

        for (i in 0 until count) {
            // the selected bar shrinks while the next one grows during a drag
            val weight = when (i) {
                position -> 1 - offset
                position + 1 -> offset
                else -> 0f
            }
            val length = dotSize + (selectedLength - dotSize) * weight
            paint.color = blend(COLOR_NORMAL, COLOR_SELECTED, weight)
            rect.set(x, top, x + length, top + dotSize)
            canvas.drawRoundRect(rect, radius, radius, paint)
            x += length + dotGap
        }
    }

    /**
     * Interpolates each ARGB byte on its own. The two colours differ only in alpha, so the bar
     * fades in rather than changing hue.
     */
    private fun blend(from: Int, to: Int, t: Float): Int {
        fun channel(shift: Int): Int {
            val a = from shr shift and 0xff
            val b = to shr shift and 0xff
            return (a + (b - a) * t).toInt() and 0xff
        }
        return (channel(24) shl 24) or (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
    }

    companion object {
        private val COLOR_SELECTED = Color.parseColor("#333333")
        private val COLOR_NORMAL = Color.parseColor("#33333333")
    }
}
