package com.ellenia.chaomeng.module.vlayout

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import com.ellenia.chaomeng.data.entity.user.StoreRiderItem
import com.ellenia.chaomeng.module.manage.DeliveryStaffInfoActivity
import com.ellenia.chaomeng.module.manage.DeliveryStoreManageActivity
import com.ellenia.chaomeng.utilities.route
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.collections.DiffObservableList
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter
import io.github.evnevan.pineapple.ImageLoaderManager

/**
 * The riders of the manager's store: name, head, work state, stores and order counts. A row
 * opens the rider's staff info; "修改门店" opens the store assignment with the rider's stores
 * preselected.
 */
class StoreManageAdapter : AbstractSubAdapter() {

    /**
     * Rows are matched by riderId and rebound when any field changes.
     */
    private val riders = DiffObservableList<StoreRiderItem>(object : DiffUtil.ItemCallback<StoreRiderItem>() {

        override fun areItemsTheSame(oldItem: StoreRiderItem, newItem: StoreRiderItem): Boolean {
            return oldItem.riderId == newItem.riderId
        }

        override fun areContentsTheSame(oldItem: StoreRiderItem, newItem: StoreRiderItem): Boolean {
            return oldItem == newItem
        }
    })

    /** The store the list is filtered by; its name comes first in each row's store list. */
    private var selectStore: StoreInfo? = null

    init {
        riders.addOnListChangedCallback(RecyclerViewChangeAdapter<DiffObservableList<StoreRiderItem>>(this))
    }

    override fun getItemCount(): Int = riders.size

    override fun getLayoutId(): Int = R.layout.item_store_manage

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = riders[position]

        ImageLoaderManager.getInstance().showImageView(holder.findViewById<ImageView>(R.id.ivIcon), item.icon) {
            circleImage = true
            placeHolderRes = R.mipmap.img_default
        }
        holder.setText(R.id.tvRiderName, item.riderName)
        holder.setText(R.id.tvState, when (item.state.toIntOrNull()) {
            StoreRiderItem.STATE_WROKING -> "工作中"
            StoreRiderItem.STATE_REST -> "休息中"
            StoreRiderItem.STATE_CLOSE -> "已收工"
            else -> ""
        })
        holder.setText(R.id.tvStoreName, storeNames(item.stores))
        holder.setText(R.id.tvNotShop, "待到店：${item.notShop}")
        holder.setText(R.id.tvNotGoods, "待取货：${item.notGoods}")
        holder.setText(R.id.tvNotArrive, "待送达：${item.notArrive}")
        holder.setText(R.id.tvTotalOrder, "总单数：${item.totalOrder}")

        holder.itemView.setOnClickListener {
            route(DeliveryStaffInfoActivity::class.java, "user_id" to item.riderId, "user_name" to item.riderName)
        }
        holder.findViewById<View>(R.id.tvChangeStore).setOnClickListener {
            route(DeliveryStoreManageActivity::class.java,
                    "list_select_store_info" to ArrayList<StoreInfo>(item.stores ?: emptyList()),
                    "user_id" to item.riderId)
        }
    }

    /**
     * The rider's store names joined by "、", the selected store first.
     */
    private fun storeNames(stores: List<StoreInfo>?): String {
        if (stores.isNullOrEmpty()) return ""
        val selectedId = selectStore?.storeId
        return stores.sortedBy { if (it.storeId == selectedId) 0 else 1 }.joinToString("、") { it.storeName }
    }

    fun setSelectStore(store: StoreInfo?) {
        selectStore = store
        notifyDataSetChanged()
    }

    /**
     * With [append] the items follow the current ones; otherwise they replace them.
     */
    fun update(items: List<StoreRiderItem>, append: Boolean) {
        if (append) {
            val temp = riders.toMutableList()
            temp.addAll(items)
            riders.update(temp)
        } else {
            riders.update(items)
        }
    }
}
