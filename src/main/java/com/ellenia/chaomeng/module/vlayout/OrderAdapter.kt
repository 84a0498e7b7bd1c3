/*
 * Shows a list of OrderItem rows by handing every adapter duty to an OrderDelegate built from the
 * same activity, list, model and click callback. This class only forwards list changes to its own
 * notifications. Item count, view types, holder creation and binding all come from the delegate,
 * so rows use whatever layouts the delegate picks.
 */
package com.ellenia.chaomeng.module.vlayout

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableList

import com.ellenia.chaomeng.data.entity.order.OrderItem
import com.ellenia.chaomeng.module.common.order.OrderDelegate
import com.ellenia.chaomeng.module.common.order.OrderDelegateContract
import com.ellenia.chaomeng.module.common.order.OrderModelDelegateContract

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

import kotlin.Pair

class OrderAdapter(
        val activity: AppCompatActivity,
        orderList: ObservableList<OrderItem>,
        val model: OrderModelDelegateContract,
        onItemClickListener: (Int, Pair<Double, Double>, Pair<Double, Double>) -> Unit
) : AbstractSubAdapter() {

    /**
     * Assigned once in init, and every override below reads it, so it must exist before the
     * adapter is first queried.
     */
    private val delegate: OrderDelegateContract

    init {
        orderList.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
        delegate = OrderDelegate(activity, orderList, model, onItemClickListener)
    }

    override fun getItemCount(): Int = delegate.getItemCount()

    /**
     * Returns -1 because no single layout serves all rows; the delegate creates the holders in
     * onCreateViewHolder.
     */
    override fun getLayoutId(): Int = -1

    override fun render(holder: RecyclerViewHolder, position: Int) {
        delegate.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        return delegate.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return delegate.onCreateViewHolder(parent, viewType)
    }
}
