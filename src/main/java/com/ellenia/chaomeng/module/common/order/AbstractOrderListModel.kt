/*
 * Keeps an order list that diffs itself against each new list, and a LiveData for refresh
 * completion, on top of the lifecycle-bound order model typed to a list of OrderItem.
 */
package com.ellenia.chaomeng.module.common.order

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil

import com.ellenia.chaomeng.data.entity.order.OrderItem

import io.github.evnevan.android.collections.DiffObservableList

/**
 * 订单列表处理抽象ViewModel
 */
abstract class AbstractOrderListModel(
    owner: LifecycleOwner
) : AbstractOrderModel<List<OrderItem>>(owner) {

  /**
   * Rows match by id, and a matched row is redrawn only when OrderItem's equals reports a change.
   */
  val orderList = DiffObservableList(object : DiffUtil.ItemCallback<OrderItem>() {
    override fun areContentsTheSame(
        preItem: OrderItem,
        curItem: OrderItem
    ): Boolean {
      return preItem == curItem
    }

    override fun areItemsTheSame(
        preItem: OrderItem,
        curItem: OrderItem
    ): Boolean {
      return preItem.id == curItem.id
    }
  })

  val refreshCompleteLiveData = MutableLiveData<Any>()

}
