/*
 * Shows unfinished store orders as a sub-adapter whose rows come from a DiffObservableList keyed
 * by order id. A change callback on that list notifies this adapter, so each list update turns
 * into RecyclerView changes. render fills one row's text from an order item and opens its detail
 * route on click. update either appends incoming items to the current ones or replaces the whole
 * list, and the diff works out what changed.
 */
package com.ellenia.chaomeng.module.vlayout

import androidx.recyclerview.widget.DiffUtil
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.UnCompleteOrderItem
import com.ellenia.chaomeng.utilities.routeManageDetail
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.collections.DiffObservableList
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StoreOrderNotCompleteAdapter : AbstractSubAdapter() {

  private val storeNotCompleteList = DiffObservableList<UnCompleteOrderItem>(object :
      DiffUtil.ItemCallback<UnCompleteOrderItem>() {

    // Items are matched by orderId, so a re-fetched order with changed fields counts as changed in
    // place rather than removed and reinserted.
    override fun areItemsTheSame(oldItem: UnCompleteOrderItem, newItem: UnCompleteOrderItem): Boolean {
      return oldItem.orderId == newItem.orderId
    }

    override fun areContentsTheSame(oldItem: UnCompleteOrderItem, newItem: UnCompleteOrderItem): Boolean {
      // Content equality uses the item's own equals; when it returns false, the row is
      // re-rendered.
      return oldItem == newItem
    }

  })

  init {
    // The list property is declared above this block, so it is already initialized when the
    // callback is attached.
    storeNotCompleteList.addOnListChangedCallback(RecyclerViewChangeAdapter<DiffObservableList<UnCompleteOrderItem>>(this))
  }

  /**
   * No zone is set, so times use the device's default time zone; orderTime is read as epoch
   * milliseconds through Date(long).
   */
  private val sampleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE)

  override fun getItemCount(): Int {
    return storeNotCompleteList.size
  }

  override fun getLayoutId(): Int = R.layout.item_store_order_not_complete

  override fun render(holder: RecyclerViewHolder, position: Int) {

    val itemData = storeNotCompleteList.get(position)

    // shop info
    holder.setText(R.id.tvShopName, itemData.shopName)
    // order serialNo
    holder.setText(R.id.tvOrderNo, "#${itemData.serialNo}")
    // order time
    val time = sampleDateFormat.format(Date(itemData.orderTime))
    holder.setText(R.id.tvOrderDate, time)
    // rider name
    holder.setText(R.id.tvUsername, itemData.riderName)
    // order goods info
    val tvGoodLabel = if (itemData.goods?.isNotEmpty() == true) itemData.goods?.first()?.name + " 等" + itemData.goods?.size + "个商品" else ""
    holder.setText(R.id.tvGoodLabel, tvGoodLabel)
    // delivery to
    holder.setText(R.id.tvLocation, itemData.recvAddress)

    holder.itemView.setOnClickListener {
      // The listener captures this bind's item, so a recycled holder gets a new listener on its
      // next render.
      routeManageDetail(itemData.orderId.toString(), itemData.orderNo, itemData.riderId)
    }

  }

  /**
   * Appending copies the current items and adds data after them, so 10 existing plus 5 new are
   * diffed as 15; duplicates are kept. With append false, data replaces everything.
   */
  fun update(data: List<UnCompleteOrderItem>, append: Boolean = true) {
    if (append) {
      val temp = storeNotCompleteList.toMutableList()
      temp.addAll(data)
      storeNotCompleteList.update(temp)
    } else {
      storeNotCompleteList.update(data)
    }
  }

}
