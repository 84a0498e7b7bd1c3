package com.ellenia.chaomeng.module.vlayout

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.delivery.DeliveryStore
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder

/**
 * The stores a self-delivery rider delivers for, with a search over the loaded list.
 */
class DeliveryInfoAdapter : AbstractSubAdapter() {

    private val stores = ArrayList<DeliveryStore>()

    private val shownStores = ArrayList<DeliveryStore>()

    private var keyword = ""

    override fun getItemCount(): Int = shownStores.size

    override fun getLayoutId(): Int = R.layout.item_delivery_info

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val store = shownStores[position]
        holder.setText(R.id.tvStoreName, store.busName)
        holder.setText(R.id.tvStoreId, "门店编号：${store.busId}")
    }

    /**
     * Replaces the list; the current search still applies.
     */
    fun update(data: List<DeliveryStore>) {
        stores.clear()
        stores.addAll(data)
        applyFilter()
    }

    /**
     * Shows only the stores whose name or number contains [keyword]; a blank keyword shows all.
     */
    fun filter(keyword: String) {
        this.keyword = keyword.trim()
        applyFilter()
    }

    private fun applyFilter() {
        shownStores.clear()
        if (keyword.isEmpty()) {
            shownStores.addAll(stores)
        } else {
            stores.filterTo(shownStores) { it.busName.contains(keyword) || it.busId.contains(keyword) }
        }
        notifyDataSetChanged()
    }
}
