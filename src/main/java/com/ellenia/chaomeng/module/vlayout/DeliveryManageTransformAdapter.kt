/*
 * Shows a list of recommended delivery users as rows, each with the name, the current order count
 * plus last time, and the together percentage. Tapping a row's confirm button passes that item's
 * userCode to transformClickListener.
 */
package com.ellenia.chaomeng.module.vlayout

import android.view.View

import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.delivery.DeliveryRecommendItem

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

class DeliveryManageTransformAdapter(val data: ObservableList<DeliveryRecommendItem>,
                                     val transformClickListener: (userCode: String) -> Unit) : AbstractSubAdapter() {
    init {
        // Registers RecyclerViewChangeAdapter(this) as the list's change callback, so changes to
        // data are routed to this adapter.
        data.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
    }

    override fun getItemCount(): Int = data.size

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = data[position]
        holder.setText(R.id.tvUserName, item.idName)
        // A lastTime of "无" is shown as empty, so the order line then ends with the count and a
        // trailing space.
        val lastTime = if (item.lastTime == "无") "" else item.lastTime
        holder.setText(R.id.tvOrderInfo, "当前单数：${item.orderCount} $lastTime")
        holder.setText(R.id.tvAlongTheWay, "顺路度：${item.togetherVal}%")

        // The listener is set again on every render, so a recycled row reports the userCode of the
        // item it currently shows.
        holder.findViewById<View>(R.id.btnConfirm).setOnClickListener {
            transformClickListener(item.userCode)
        }
    }

    override fun getLayoutId(): Int = R.layout.item_delivery_manage_transform
}
