/*
 * Wraps BaseQuickAdapter so that each instance shows a DefaultLoadMoreView and, after
 * setRecyclerView, forwards load-more requests to onLoadMore.
 */
package com.zaldelor.architecture.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldelor.architecture.ui.widget.DefaultLoadMoreView

abstract class BasePullToRefreshAdapter<T, K : BaseViewHolder>(layoutId: Int, data: List<T>?): BaseQuickAdapter<T, K>(layoutId, data) {

  private var mRecyclerView: RecyclerView? = null

  var onLoadMore: (() -> Unit)? = null

  constructor(layoutId: Int) : this(layoutId, null)

  constructor(data: List<T>) : this(0, data)

  init {
    setLoadMoreView(DefaultLoadMoreView())
  }

  fun setRecyclerView(recyclerView: RecyclerView) {
    mRecyclerView = recyclerView
    // The listener reads onLoadMore on every request, so the callback may be assigned later; while
    // it is null, requests are ignored.
    setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
      onLoadMore?.invoke()
    }, mRecyclerView)
  }
}
