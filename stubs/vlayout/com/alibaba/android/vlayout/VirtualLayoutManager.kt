// Stand-in for vlayout's com.alibaba.android.vlayout.VirtualLayoutManager (the vlayout served is
// built on the old support RecyclerView, not androidx): a vertical LinearLayoutManager that keeps
// the layout helpers of the DelegateAdapter's sections. Every section is laid out as a list, which
// is what the single and linear helpers ask for; a LinearLayoutHelper's dividerHeight spaces its
// items.
package com.alibaba.android.vlayout

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper

open class VirtualLayoutManager @JvmOverloads constructor(
    context: Context,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private var layoutHelpers: List<LayoutHelper> = emptyList()

    private val dividers = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val helper = findLayoutHelperByPosition(position) as? LinearLayoutHelper ?: return
            if (position != helper.range.last) {
                if (orientation == RecyclerView.VERTICAL) outRect.bottom = helper.dividerHeight else outRect.right = helper.dividerHeight
            }
        }
    }

    fun setLayoutHelpers(helpers: List<LayoutHelper>?) {
        layoutHelpers = helpers?.toList() ?: emptyList()
        requestLayout()
    }

    fun findLayoutHelperByPosition(position: Int): LayoutHelper? =
        layoutHelpers.firstOrNull { position in it.range }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.removeItemDecoration(dividers)
        view.addItemDecoration(dividers)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeItemDecoration(dividers)
    }
}
