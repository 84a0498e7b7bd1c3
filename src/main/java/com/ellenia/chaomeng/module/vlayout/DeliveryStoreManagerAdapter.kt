package com.ellenia.chaomeng.module.vlayout

import android.view.View
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder

/**
 * The manager's stores with a check mark each; tapping a row toggles it. The search only hides
 * rows, it keeps the selection of hidden stores.
 */
class DeliveryStoreManagerAdapter : AbstractSubAdapter() {

    private val stores = ArrayList<StoreInfo>()

    private val shownStores = ArrayList<StoreInfo>()

    /** Ids of the checked stores. */
    private val selectedIds = LinkedHashSet<String>()

    private var keyword = ""

    override fun getItemCount(): Int = shownStores.size

    override fun getLayoutId(): Int = R.layout.item_delivery_store_manage

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val store = shownStores[position]
        val selected = store.storeId in selectedIds
        holder.setText(R.id.tvStoreName, store.storeName)
        holder.findViewById<View>(R.id.ivSelect).isSelected = selected
        holder.itemView.isSelected = selected

        holder.itemView.setOnClickListener {
            if (!selectedIds.remove(store.storeId)) {
                selectedIds.add(store.storeId)
            }
            notifyItemChanged(holder.adapterPosition)
        }
    }

    /**
     * Shows [stores] with those in [selected] (matched by store id) checked.
     */
    fun update(stores: List<StoreInfo>, selected: ArrayList<StoreInfo>) {
        this.stores.clear()
        this.stores.addAll(stores)
        selectedIds.clear()
        selected.mapTo(selectedIds) { it.storeId }
        applyFilter()
    }

    /**
     * Shows only the stores whose name or id contains [keyword]; a blank keyword shows all.
     */
    fun filter(keyword: String) {
        this.keyword = keyword.trim()
        applyFilter()
    }

    /**
     * The checked stores among the loaded ones, in list order; empty when none is checked.
     */
    fun getSelectStores(): ArrayList<StoreInfo> = stores.filterTo(ArrayList()) { it.storeId in selectedIds }

    private fun applyFilter() {
        shownStores.clear()
        if (keyword.isEmpty()) {
            shownStores.addAll(stores)
        } else {
            stores.filterTo(shownStores) { it.storeName.contains(keyword) || it.storeId.contains(keyword) }
        }
        notifyDataSetChanged()
    }
}
