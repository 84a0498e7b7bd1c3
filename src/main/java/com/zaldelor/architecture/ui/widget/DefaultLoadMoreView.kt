package com.zaldelor.architecture.ui.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.zaldelor.architecture.R

/**
 * The list footer BasePullToRefreshAdapter shows while the next page loads, when loading failed
 * and when there is nothing more to load.
 */
class DefaultLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.default_load_more_view

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
