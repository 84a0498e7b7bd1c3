/*
 * Renders a route plan as a numbered sequence of stops, one per OrderItem in list order. The order
 * state makes each row either a pick-up stop at the shop or a drop-off stop at the receiver, with
 * the matching colour, background, label and address. Its location icon starts cycling navigation
 * to that stop's coordinates. List changes reach this adapter through the change callback.
 */
package com.ellenia.chaomeng.module.vlayout

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.order.OrderItem
import com.ellenia.chaomeng.module.road.RoadPlanningModel
import com.ellenia.chaomeng.utils.Amap

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

class RoadPlanningAdapter(
        val activity: AppCompatActivity,
        val orderList: ObservableList<OrderItem>,
        val model: RoadPlanningModel
) :AbstractSubAdapter(){

    init {
        this.orderList.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
    }

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = orderList[position]
        val tvRoadPlanningIndex = holder.findViewById<TextView>(R.id.tvRoadPlanningIndex)
        val leftLine = holder.findViewById<View>(R.id.line)
        val rightLine = holder.findViewById<View>(R.id.line1)
        val roadPlanningBg = holder.findViewById<View>(R.id.roadPlanningBg)
        val tvLabel = holder.findViewById<TextView>(R.id.tvRoadPlanningLabel)
        val tvRoadPlanningTitle = holder.findViewById<TextView>(R.id.tvRoadPlanningTitle)
        val tvRoadPlanningSubTitle = holder.findViewById<TextView>(R.id.tvRoadPlanningSubTitle)
        val ivStartLocation = holder.findViewById<ImageView>(R.id.ivStartLocation)

        // Numbering is 1-based, so position 0 shows 1.
        tvRoadPlanningIndex.text = (position + 1).toString()

        val layoutType = View.LAYER_TYPE_SOFTWARE
        // Drawn in a software layer, set on each bind so recycled holders carry it too.
        rightLine.setLayerType(layoutType,null)

        // The left connector is hidden on the last stop so the line ends there; with 3 orders,
        // only position 2 hides it.
        leftLine.visibility = if (position == orderList.size - 1) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // states 0 and 1 head to the shop for pick-up, state 2 to the receiver
        when(item.state.toInt()) {
            0,1 -> {
                // Pick-up rows use the pick-up colour and background, labelled 取 with the shop's
                // name and address.
                tvRoadPlanningIndex.setTextColor(ContextCompat.getColor(Fast4Android.CONTEXT,R.color.ui_undefined_color_4271ef))
                roadPlanningBg.setBackgroundResource(R.drawable.shape_road_planning_pick_up)
                tvLabel.text = "取"
                tvRoadPlanningTitle.text = item.shopName
                tvRoadPlanningSubTitle.text = item.shopAddress
            }
            2 -> {
                // Drop-off rows use the send colour and background, labelled 送 with the receiver's
                // name and address.
                tvRoadPlanningIndex.setTextColor(ContextCompat.getColor(Fast4Android.CONTEXT,R.color.ui_undefined_color_ff951a))
                roadPlanningBg.setBackgroundResource(R.drawable.shape_road_planning_send)
                tvLabel.text = "送"
                tvRoadPlanningTitle.text = item.receiverName
                tvRoadPlanningSubTitle.text = item.receiverAddress
            }
        }

        // The state is read from the item at click time. Navigation goes to the shop's coordinates
        // for 0 or 1 and to the receiver's for 2; any other state starts no navigation.
        ivStartLocation.setOnClickListener {
            when(item.state.toInt()) {
                0, 1 -> Amap.getInstance().cyclingNavigation(item.shopLat,item.shopLng)
                2    -> Amap.getInstance().cyclingNavigation(item.receiverLat,item.receiverLng)
            }
        }
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    override fun getLayoutId(): Int {
        return R.layout.item_road_planning
    }

}
