/*
 * Binds order-center entries into rows and opens the order detail screen on tap. Each row shows
 * the shop logo, the first goods name with an item count, the order time, amount, serial number
 * and a status label. The list's change callback keeps rows in step with the data. isCanceled
 * switches the status label from state-based text to the entry's reportName.
 */
package com.ellenia.chaomeng.module.vlayout

import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.order.OrderCenterItem
import com.ellenia.chaomeng.expansion.timeStamp2Date
import com.ellenia.chaomeng.module.detail.OrderDetailActivity
import com.ellenia.chaomeng.utilities.route

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter
import io.github.evnevan.pineapple.ImageLoaderManager

class OrderCenterChildAdapter(val data: ObservableList<OrderCenterItem>, val isCanceled: Boolean = false) : AbstractSubAdapter() {

    init {
        data.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
    }

    override fun getItemCount(): Int = this.data.size

    override fun getLayoutId(): Int = R.layout.item_order_center_child

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = data[position]
        // The transfer label shows only when isTransfer is exactly 1.
        holder.setVisibility(R.id.tvTransformOrder,item.isTransfer == 1)
        val tvStatus = holder.findViewById<TextView>(R.id.tvStatus)
        ImageLoaderManager.getInstance().showImageView(holder.findViewById<ImageView>(R.id.orderImageView),item.shopLogo) {
            circleImage = true
            placeHolderRes = R.mipmap.img_default
        }
        // Takes the first goods name, or an empty string when goodsNames is null or empty.
        val descriptionTxt = item.goodsNames?.let {
            if(it.isNotEmpty()){
                it[0]
            }else {
                ""
            }
        }?:""
        val textGoods = holder.findViewById<TextView>(R.id.tvDescription)
        // More than one item adds 等 before the count: goodsTotal 3 with first name A gives "A
        // 等3件商品", while goodsTotal 1 gives "A  1件商品".
        if(item.goodsTotal > 1) {
            textGoods.text = "${descriptionTxt}  等${item.goodsTotal}件商品"
        } else{
            textGoods.text = "${descriptionTxt}  ${item.goodsTotal}件商品"
        }
        holder.setText(R.id.tvShopName,item.shopName)
        // orderTime is turned into its string form, then formatted to minute precision through
        // timeStamp2Date.
        holder.setText(R.id.tvTime,"${(item.orderTime).toString().timeStamp2Date("yyyy-MM-dd HH:mm")}")
        holder.setText(R.id.tvPayAmount,"￥${item.amount}")
        holder.setText(R.id.text_no,"#${item.serialNo}")
        if(!isCanceled) {
            // States 0 to 3 follow the delivery steps from accepted to delivered, 7 is cancelled
            // and 9 is being transferred.
            when(item.state){
                0 -> tvStatus.text = "订单已接单"
                1 -> tvStatus.text = "订单已到店"
                2 -> tvStatus.text = "订单已取货"
                3 -> tvStatus.text = "订单已送达"
                7 -> tvStatus.text = "订单已取消"
                9 -> tvStatus.text = "订单转单中"
            }
        } else {
            // In a cancelled list the state is ignored and the entry's reportName is shown
            // instead.
            tvStatus.text = item.reportName
        }
        holder.itemView.setOnClickListener {
            // The id is passed as a string under orderid, with orderNo under orderno.
            route(OrderDetailActivity::class.java,"orderid" to item.id.toString(),"orderno" to item.orderNo)
        }
    }
}
