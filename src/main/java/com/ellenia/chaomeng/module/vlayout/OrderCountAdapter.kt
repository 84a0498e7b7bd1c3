/*
 * Lists order counts per date, refreshed through the list's change callback. Each OrderCount
 * becomes one row, with its date in tvTime and its count followed by 单 in tvDuration.
 */
package com.ellenia.chaomeng.module.vlayout

import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.OrderCount

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

class OrderCountAdapter(val data: ObservableList<OrderCount>) : AbstractSubAdapter() {

    init {
        data.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
    }

    override fun getItemCount(): Int = data.size

    override fun getLayoutId(): Int = R.layout.item_work_duration

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val count = this.data[position]
        holder.setText(R.id.tvTime,count.date)
        // A count of 5 shows as "5 单".
        holder.setText(R.id.tvDuration,"${count.count} 单")
    }
}
