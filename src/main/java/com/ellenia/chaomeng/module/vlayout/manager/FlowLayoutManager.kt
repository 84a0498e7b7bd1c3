package com.ellenia.chaomeng.module.vlayout.manager

import android.graphics.Rect
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out left to right like words in a paragraph: an item that no longer fits on the
 * current row starts the next one. Rows are as tall as their tallest item, items are top-aligned
 * in their row, and the list scrolls vertically. Item decorations' offsets count as part of the
 * item.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    /** Where each item sits, in content coordinates (before scrolling). */
    private val itemFrames = ArrayList<Rect>()

    private var verticalOffset = 0

    private var contentHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollVertically(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            itemFrames.clear()
            verticalOffset = 0
            contentHeight = 0
            return
        }
        if (state.isPreLayout) return

        detachAndScrapAttachedViews(recycler)
        measureFrames(recycler)
        // keep the scroll position inside the new content
        verticalOffset = verticalOffset.coerceIn(0, maxOffset())
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (dy == 0 || childCount == 0) return 0
        val consumed = (verticalOffset + dy).coerceIn(0, maxOffset()) - verticalOffset
        if (consumed == 0) return 0
        verticalOffset += consumed
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        if (position < 0 || position >= itemFrames.size) return
        verticalOffset = (itemFrames[position].top - paddingTop).coerceIn(0, maxOffset())
        requestLayout()
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int = verticalOffset

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int = visibleHeight()

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int = contentHeight

    /**
     * Measures every item once and records its frame.
     */
    private fun measureFrames(recycler: RecyclerView.Recycler) {
        itemFrames.clear()
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (position in 0 until itemCount) {
            val view = recycler.getViewForPosition(position)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            val h = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            if (x + w > right && x > paddingLeft) {
                // wrap to the next row
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            itemFrames.add(Rect(x, y, x + w, y + h))
            x += w
            rowHeight = maxOf(rowHeight, h)
            recycler.recycleView(view)
        }
        contentHeight = y + rowHeight + paddingBottom
    }

    /**
     * Adds the items that intersect the visible area at their frame minus the scroll offset.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        val top = verticalOffset
        val bottom = verticalOffset + height
        for (position in itemFrames.indices) {
            val frame = itemFrames[position]
            if (frame.bottom <= top || frame.top >= bottom) continue
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            layoutDecoratedWithMargins(view,
                    frame.left,
                    frame.top - verticalOffset,
                    frame.left + getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin,
                    frame.top - verticalOffset + getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin)
        }
    }

    private fun visibleHeight(): Int = height - paddingTop - paddingBottom

    private fun maxOffset(): Int = maxOf(0, contentHeight - height)
}
