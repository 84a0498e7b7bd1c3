/*
 * Renders one row per UserItem in the observable list, showing the user's name and one metric
 * chosen by the type passed in. The constructor registers a RecyclerViewChangeAdapter on the list,
 * so later edits to the list, such as the fragment's clear and addAll, reach this adapter without
 * manual notify calls.
 */
package com.ellenia.chaomeng.module.personal.statistics

import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.UserItem

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

class DataStatisticsAdapter(val type: Int, private val users: ObservableList<UserItem>) : AbstractSubAdapter() {

  init {
    users.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
  }

  override fun getItemCount(): Int = users.size

  override fun getLayoutId(): Int = R.layout.item_data_statistics

  override fun render(holder: RecyclerViewHolder, position: Int) {
    val item = users[position]
    holder.setText(R.id.tvUserName, item.name)
    // A type outside the four DataStatisticsFragment constants sets no tvData text, so that view
    // keeps whatever text it already had.
    when (type) {
      DataStatisticsFragment.TYPE_WORK_DURATION -> {
        holder.setText(R.id.tvData, "${item.hourNumber}小时")
      }
      DataStatisticsFragment.TYPE_ORDER_COUNT -> {
        holder.setText(R.id.tvData, "${item.signNumber}单")
      }
      DataStatisticsFragment.TYPE_DELIVERY_DURATION -> {
        holder.setText(R.id.tvData, "${item.minutes}分钟")
      }
      DataStatisticsFragment.TYPE_GOOD_RATE -> {
        // The percentage string is shown as it comes, with no unit appended.
        holder.setText(R.id.tvData, item.percentage)
      }
    }
  }
}
