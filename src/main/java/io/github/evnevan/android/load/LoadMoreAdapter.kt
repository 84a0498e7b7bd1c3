package io.github.evnevan.android.load

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder

/**
 * The last section of a FastListCreator list: one footer row that says a next page is loading,
 * that there is nothing more, or that loading failed (a tap then tries again). The row is shown
 * only below a non-empty list and only after a load more has started.
 */
class LoadMoreAdapter internal constructor(
    private val refreshLayout: SmartRefreshLayout,
    private val contentCount: () -> Int
) : AbstractSubAdapter() {

    private enum class State { HIDDEN, LOADING, END, FAILED }

    private var state = State.HIDDEN
    /** Whether the row is in the list; changed only together with a notify. */
    private var shown = false

    /** Loading the next page failed: finish the layout's load more and offer a retry. */
    fun showLoadMoreFailed() {
        refreshLayout.finishLoadMore(false)
        moveTo(State.FAILED)
    }

    internal fun showLoading() = moveTo(State.LOADING)

    internal fun showEnd() = moveTo(State.END)

    internal fun hide() = moveTo(State.HIDDEN)

    private fun moveTo(newState: State) {
        state = newState
        val nowShown = newState != State.HIDDEN && contentCount() > 0
        when {
            nowShown && !shown -> {
                shown = true
                notifyItemInserted(0)
            }
            !nowShown && shown -> {
                shown = false
                notifyItemRemoved(0)
            }
            nowShown -> notifyItemChanged(0)
        }
    }

    override fun getItemCount(): Int = if (shown) 1 else 0

    override fun getItemViewType(position: Int): Int = VIEW_TYPE

    override fun getLayoutId(): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val density = parent.resources.displayMetrics.density
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            val padding = (12 * density + 0.5f).toInt()
            setPadding(padding, padding, padding, padding)
            setTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
        return RecyclerViewHolder(text)
    }

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val text = holder.itemView as TextView
        text.text = when (state) {
            State.LOADING -> "正在加载..."
            State.END -> "没有更多了"
            State.FAILED -> "加载失败，点击重试"
            State.HIDDEN -> ""
        }
        if (state == State.FAILED) {
            text.setOnClickListener { refreshLayout.autoLoadMore() }
        } else {
            text.setOnClickListener(null)
            text.isClickable = false
        }
    }

    private companion object {
        /** Distinct from the content sections' view types, which may be shared (hasConsistItemType). */
        const val VIEW_TYPE = 0x4c4d4f52
    }
}
