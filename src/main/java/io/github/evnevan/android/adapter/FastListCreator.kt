package io.github.evnevan.android.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.github.evnevan.android.load.LoadMoreAdapter
import io.github.evnevan.android.load.RefreshLoadListener
import io.github.evnevan.android.load.RefreshWithLoadMoreAdapter

/**
 * Builds a paged list: the sections added with [addAdapter] go into one vlayout DelegateAdapter,
 * followed by a load-more footer, on [bind]'s RecyclerView; [bind]'s SmartRefreshLayout then
 * refreshes and loads more through the RefreshLoadListener.
 */
class FastListCreator private constructor(private val context: Context) {

    companion object {
        @JvmStatic
        fun createCommonAdapter(context: Context): FastListCreator = FastListCreator(context)
    }

    private val adapters = mutableListOf<AbstractSubAdapter>()
    private var consistItemType = false
    private var wrapperLayoutManager = false
    private var listener: RefreshLoadListener? = null

    /** Set by [bind]. */
    lateinit var refreshLoadMoreAdapter: RefreshWithLoadMoreAdapter
        private set

    fun addAdapter(adapter: AbstractSubAdapter): FastListCreator = apply { adapters.add(adapter) }

    /** Equal view types of different sections mean the same kind of view. */
    fun hasConsistItemType(): FastListCreator = apply { consistItemType = true }

    fun setOnLoadListener(listener: RefreshLoadListener): FastListCreator = apply { this.listener = listener }

    /** Lays the list out with a manager that survives a list changed without a matching notify. */
    fun useWrapperLayoutManager(): FastListCreator = apply { wrapperLayoutManager = true }

    fun bind(recyclerView: RecyclerView, refreshLayout: SmartRefreshLayout): FastListCreator {
        val loadListener = checkNotNull(listener) { "setOnLoadListener must be called before bind" }
        val layoutManager = if (wrapperLayoutManager) WrapperLayoutManager(context) else VirtualLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        val content = adapters.toList()
        val loadMoreAdapter = LoadMoreAdapter(refreshLayout) { content.sumOf { it.itemCount } }
        val delegateAdapter = DelegateAdapter(layoutManager, consistItemType)
        delegateAdapter.addAdapters(content + loadMoreAdapter)
        recyclerView.adapter = delegateAdapter

        refreshLoadMoreAdapter = RefreshWithLoadMoreAdapter(recyclerView, refreshLayout, loadMoreAdapter, loadListener)
        return this
    }

    private class WrapperLayoutManager(context: Context) : VirtualLayoutManager(context) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                // The list changed without a matching notify; the next layout pass catches up.
            }
        }
    }
}
