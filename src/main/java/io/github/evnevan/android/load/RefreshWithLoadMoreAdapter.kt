package io.github.evnevan.android.load

import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.github.evnevan.android.databinding.PageStateObservable
import io.github.evnevan.android.widget.PageState
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Drives a list's loading: a pull to refresh (or autoRefresh) loads the first page, reaching the
 * end of the list loads the next one, both through the RefreshLoadListener; a [Subscriber] then
 * ends the refresh or load more and moves the [pager] on.
 */
class RefreshWithLoadMoreAdapter internal constructor(
    val recyclerView: RecyclerView,
    private val refreshLayout: SmartRefreshLayout,
    val loadMoreAdapter: LoadMoreAdapter,
    listener: RefreshLoadListener
) {

    val pager = Pager(listener.defaultValue())

    init {
        refreshLayout.setOnRefreshListener {
            pager.reset()
            loadMoreAdapter.hide()
            listener.onLoad(this, pager)
        }
        refreshLayout.setOnLoadMoreListener {
            loadMoreAdapter.showLoading()
            listener.onLoad(this, pager)
        }
        refreshLayout.setEnableLoadMore(true)
    }

    fun refreshEnabled(enabled: Boolean) {
        refreshLayout.setEnableRefresh(enabled)
    }

    fun loadMoreEnabled(enabled: Boolean) {
        refreshLayout.setEnableLoadMore(enabled)
    }

    fun refreshComplete() {
        refreshLayout.finishRefresh()
    }

    /** A page has come; more may follow (loadMoreEnd says when not). */
    fun loadMoreComplete() {
        refreshLayout.finishLoadMore()
        refreshLayout.setNoMoreData(false)
        loadMoreAdapter.hide()
    }

    /** The last page has come: no more loading until the next refresh. */
    fun loadMoreEnd() {
        refreshLayout.finishLoadMoreWithNoMoreData()
        loadMoreAdapter.showEnd()
    }

    /**
     * Receives one page. On success: refresh and load more end, [doOnSuccess] takes the page (and,
     * called through super, moves the pager on); when [testRespEmpty] holds, the list has reached
     * its end. With a [pageState], an empty first page shows NO_DATA, a failed one NO_NETWORK.
     */
    abstract class Subscriber<T : Any>(
        private val adapters: RefreshWithLoadMoreAdapter,
        private val pageState: PageStateObservable? = null
    ) : Observer<T> {

        /** Whether [resp] is the last page (no or too few items). */
        abstract fun testRespEmpty(resp: T): Boolean

        open fun doOnSuccess(resp: T, pager: Pager) {
            pager.next()
        }

        open fun onSuccess(resp: T) {
            adapters.refreshEnabled(true)
            adapters.loadMoreEnabled(true)
            adapters.refreshComplete()
            adapters.loadMoreComplete()

            val pager = adapters.pager
            val firstPage = pager.value == pager.defaultValue
            if (testRespEmpty(resp)) {
                if (firstPage) pageState?.setPageState(PageState.NO_DATA)
                doOnSuccess(resp, pager)
                adapters.loadMoreEnd()
            } else {
                if (firstPage) pageState?.setPageState(PageState.ORIGIN)
                doOnSuccess(resp, pager)
            }
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: T) {
            onSuccess(t)
        }

        override fun onError(throwable: Throwable) {
            adapters.refreshEnabled(true)
            adapters.loadMoreEnabled(true)
            adapters.refreshLayout.finishRefresh(false)
            val pager = adapters.pager
            if (pager.value == pager.defaultValue) {
                pageState?.setPageState(PageState.NO_NETWORK)
            } else {
                adapters.loadMoreAdapter.showLoadMoreFailed()
            }
        }

        override fun onComplete() {
        }
    }
}
