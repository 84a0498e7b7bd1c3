/*
 * Renders a list of delivery orders in a RecyclerView and wires each row's buttons to confirmation
 * dialogs that call into OrderModelDelegateContract. getItemViewType turns an order's state string
 * into a view type, onCreateViewHolder picks the layout for that type, and onBindViewHolder sends
 * each row to one bind method per type. Numeric states 0, 1, 9, 10 and 2 first get the shared
 * onBaseBindViewHolder pass. Distances are straight-line values from AMapUtils, computed at bind
 * time from delegateModel.currentLocation and the order's shop and receiver coordinates. Row taps
 * go to onItemClickListener, while the companion's handlers show a dialog and call the model only
 * from the dialog's callback.
 */
package com.ellenia.chaomeng.module.common.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableList

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.order.OrderItem
import com.ellenia.chaomeng.module.common.ui.DialPhoneNumberBottomDialogFragment
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.home.PickGoodConfirmDialogFragment
import com.ellenia.chaomeng.utilities.SpanUtils
import com.ellenia.chaomeng.utilities.formatDistanceWithUnit
import com.ellenia.chaomeng.utilities.formatRemainingColor
import com.ellenia.chaomeng.utilities.formatRemainingTime
import com.ellenia.chaomeng.utilities.openLocationDialog
import com.ellenia.chaomeng.utils.Amap

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.utilities.ToastUtil

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds four things: the activity used to show dialogs, the live order list read by position, the
 * model that performs order actions and supplies the current location, and the row tap callback.
 * That callback receives the layout position plus shop and receiver coordinate pairs ordered as
 * (lat, lng).
 */
class OrderDelegate(
    val activity: AppCompatActivity,
    val orderList: ObservableList<OrderItem>,
    val delegateModel: OrderModelDelegateContract,
    val onItemClickListener: (pos: Int, shopLocation: Pair<Double, Double>, receiverLocation: Pair<Double, Double>) -> Unit
) : OrderDelegateContract {

    /**
     * Full date and time format, used only for the cancel time on cancelled rows; timeDateFormat
     * gives hours and minutes for the arrival time on active rows. Both use the default locale and
     * time zone.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private val timeDateFormat = SimpleDateFormat("HH:mm")

    override fun onCreateViewHolder(viewParent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // The layout follows the view type. The four pickup-stage states share one layout, state 2
        // has its own, and 10000 and 10001 are the rows with a non-numeric state. Any other
        // number, e.g. state 3, falls to the road planning layout, which onBindViewHolder then
        // leaves unbound.
        val itemView = when(viewType) {
            0, 1, 9, 10 -> LayoutInflater.from(viewParent.context).inflate(R.layout.item_will_pick_up_good, viewParent, false)
            2 -> LayoutInflater.from(viewParent.context).inflate(R.layout.item_will_delivered, viewParent, false)
            10000 -> LayoutInflater.from(viewParent.context).inflate(R.layout.item_order_will_grab, viewParent, false)
            10001 -> LayoutInflater.from(viewParent.context).inflate(R.layout.item_canceled_order_item, viewParent, false)
            else -> LayoutInflater.from(viewParent.context).inflate(R.layout.item_road_planning_map, viewParent, false)
        }
        return RecyclerViewHolder(itemView)
    }

    private fun setViewEnabled(viewHolder: RecyclerViewHolder, viewId: Int, enabled: Boolean){
        viewHolder.findViewById<View>(viewId).isEnabled = enabled
    }

    override fun getItemViewType(position: Int): Int {
        // A numeric state is used directly as the view type. When state is not a number, isCancel
        // decides: "1" gives 10001 and anything else gives 10000. E.g. state "abc" with isCancel
        // "1" yields 10001, while state "2" yields 2 whatever isCancel holds.
        return orderList[position].state.toIntOrNull() ?: if (isOrderCanceled(orderList[position])) 10001 else 10000
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, position: Int) {
        val orderItem = orderList[position]
        // Must map the same type values as onCreateViewHolder, because the bind methods look up
        // views in the layout inflated there. Types without a branch are not bound at all.
        when(getItemViewType(position)) {
            10001 -> onBindViewHolderOrderCanceled(viewHolder, orderItem)
            10000 -> onBindViewHolderWillGrabOrder(viewHolder, orderItem)
            0, 1, 9, 10 -> {
                onBaseBindViewHolder(viewHolder, orderItem)
                onBindViewHolderNotPickUp(viewHolder, orderItem)
            }
            2 -> {
                onBaseBindViewHolder(viewHolder, orderItem)
                onBindViewHolderNotSend(viewHolder, orderItem)
            }
        }
    }

    /**
     * 除了波次单，所有订单的一些简单处理
     */
    private fun onBaseBindViewHolder(viewHolder: RecyclerViewHolder, orderItem: OrderItem){
        // While a cancel request is pending (isCancel "2"), a fixed notice replaces the countdown.
        // The colour still comes from formatRemainingColor with the parsed isCancel and the
        // arrival time. arriveTime.toLong throws if the value is not numeric.
        viewHolder.setText(R.id.tvRemainingTime, if (isOrderCanceling(orderItem)) "订单申请取消中..." else formatRemainingTime(orderItem.arriveTime.toLong()))
        viewHolder.findViewById<TextView>(R.id.tvRemainingTime).setTextColor(formatRemainingColor(orderItem.isCancel.toIntOrNull(), orderItem.arriveTime.toLong()))
        // A transferring order disables the row's text and action views, so the disabled look from
        // the layout shows. They are enabled again on the next bind of a non-transferring order,
        // which matters because holders are reused.
        val isTransformOrder = isTransformOrder(orderItem)
        setViewEnabled(viewHolder, R.id.tvRemainingTime, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.tvPickupDistance, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.tvPickupLabel, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.tvDeliveredAddress, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.tvSerialNumber, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.ivDialNumber, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.ivStartLocation, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.tvTransformOrder, !isTransformOrder)
        viewHolder.setText(R.id.tvTransformOrder, if (isTransformOrder) "转单中" else "转单")
        // Only a non-transferring order gets the serial number wrapped in a span with an explicit
        // colour. A transferring one gets plain text, so the disabled TextView colour applies.
        viewHolder.setText(R.id.tvSerialNumber, if (isTransformOrder) "#${orderItem.serialNo}" else SpanUtils(Fast4Android.CONTEXT).append("#${orderItem.serialNo}").setForegroundColor(ContextCompat.getColor(Fast4Android.CONTEXT, R.color.ui_undefined_color_333333)).create())
        // The shop name set here is overwritten with the shop address by the type-specific bind
        // that runs next.
        viewHolder.setText(R.id.tvDeliveredAddress, orderItem.shopName)
        viewHolder.findViewById<View>(R.id.ivDialNumber).setOnClickListener {
            DialPhoneNumberBottomDialogFragment.newInstance(orderItem.id, orderItem.shopPhone, orderItem.receiverPhone, orderItem.state).show(activity.supportFragmentManager, DialPhoneNumberBottomDialogFragment::class.java.simpleName)
        }
        // The transfer check is repeated at tap time on the captured order. layoutPosition is read
        // when the row is tapped, not at bind time, so it follows the row if items shifted. A
        // coordinate that fails to parse is passed as 0.0.
        viewHolder.itemView.setOnClickListener {
            if (isTransformOrder(orderItem)) {
                return@setOnClickListener
            }
            onItemClickListener.invoke(viewHolder.layoutPosition,
                Pair(orderItem.shopLat.toDoubleOrNull() ?: 0.0, orderItem.shopLng.toDoubleOrNull() ?: 0.0),
                Pair(orderItem.receiverLat.toDoubleOrNull() ?: 0.0, orderItem.receiverLng.toDoubleOrNull() ?: 0.0))
        }

        viewHolder.findViewById<View>(R.id.ivStartLocation).setOnClickListener {
            // Only numeric view types reach this method, so state parses here. States 0 and 1
            // navigate to the shop and state 2 to the receiver; states 9 and 10 match no branch,
            // and the tap does nothing.
            when(orderItem.state.toInt()) {
                0, 1 -> {
                    Amap.getInstance().cyclingNavigation(orderItem.shopLat, orderItem.shopLng)
                }

                2 -> {
                    Amap.getInstance().cyclingNavigation(orderItem.receiverLat, orderItem.receiverLng)
                }
            }
        }
        // findViewById returns null when the inflated layout has no such view, and the ?. operator
        // then skips the block. poType 1 shows the icon; any other value, or one that does not
        // parse, hides it.
        viewHolder.itemView.findViewById<View>(R.id.ivPersonalOrder)?.run {
            visibility = if (orderItem.poType.toIntOrNull() == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }


    /**
     * 到店或取货
     */
    private fun onBindViewHolderNotPickUp(viewHolder: RecyclerViewHolder, orderItem: OrderItem){
        // state.toInt parses because the view type was a number; this method covers states 0, 1, 9
        // and 10.
        val state = orderItem.state.toInt()
        viewHolder.setText(R.id.tvDeliveryAddress, orderItem.shopAddress)
        viewHolder.setText(R.id.tvPickupLabel, "取货")
        val isTransformOrder = isTransformOrder(orderItem)
        setViewEnabled(viewHolder, R.id.tvDeliveryDistance, !isTransformOrder)
        setViewEnabled(viewHolder, R.id.tvDeliveryLabel, !isTransformOrder)
        // State 0 shows the arrive label and state 1 the pickup label, each only when the order is
        // not transferring. Every other case, including a transferring order or state 9, shows the
        // cancel-transfer label.
        viewHolder.setText(R.id.tvApply, if (state == 0 && !isTransformOrder(orderItem)) "到店" else if (state == 1 && !isTransformOrder(orderItem)) "取货" else "取消转单")
        // One handler serves all three labels; onArriveAtShopOrPickUpGood chooses between
        // cancelling a transfer, arriving at the shop and picking up.
        viewHolder.findViewById<View>(R.id.tvApply).setOnClickListener {
            onArriveAtShopOrPickUpGood(activity, delegateModel, orderItem)
        }
        viewHolder.setVisibility(R.id.ivNewAddress, orderItem.oldReceiverAddress.isNotEmpty())
        // A remaining time below -999 minutes hides the arrival line: -1000 hides it, while -999
        // shows it.
        if (orderItem.remainTimeInMin < -999) {
            viewHolder.setVisibility(R.id.tvTime, false)
        } else {
            viewHolder.setVisibility(R.id.tvTime, true)
            viewHolder.setText(R.id.tvTime, "${timeDateFormat.format(Date(orderItem.arriveTime.toLong()))}到达")
        }
        viewHolder.setVisibility(R.id.tvCancel, false)
        // State 0 requests a transfer with directTransformOrder false and state 1 with true. Other
        // states, and transferring orders, do nothing on tap.
        viewHolder.findViewById<View>(R.id.tvTransformOrder).setOnClickListener {
            if (state == 0 && !isTransformOrder(orderItem)) {
                delegateModel.transform(activity, orderItem.id, orderItem.orderNo, orderItem.busId, directTransformOrder = false)
            } else if(state == 1 && !isTransformOrder(orderItem)) {
                delegateModel.transform(activity, orderItem.id, orderItem.orderNo, orderItem.busId, directTransformOrder = true)
            }
        }
        /**
         * 显示备注
         */
        if (orderItem.note.isNullOrEmpty()) {
            viewHolder.setVisibility(R.id.tvNote, false)
        } else {
            viewHolder.setVisibility(R.id.tvNote, true)
            viewHolder.setText(R.id.tvNote, "备注： ${orderItem.note}")
        }


        // currentLocation is read once per bind and may be null. The distances shown are not
        // refreshed until the row is bound again.
        val currentLocation = delegateModel.currentLocation
        val shopLat = orderItem.shopLat.toDoubleOrNull()
        val shopLng = orderItem.shopLng.toDoubleOrNull()
        val receiverLat = orderItem.receiverLat.toDoubleOrNull()
        val receiverLng = orderItem.receiverLng.toDoubleOrNull()

        // The delivery distance runs from the shop to the receiver and needs all four coordinates.
        // If any of them fails to parse, the distance is blanked but the label stays.
        if (receiverLng == null || receiverLat == null || shopLat == null || shopLng == null) {
            viewHolder.setText(R.id.tvDeliveryDistance, "")
            viewHolder.setText(R.id.tvDeliveryLabel, "送货")
        } else {
            val deliveredLatLng = LatLng(shopLat, shopLng)
            val deliveryDistance = AMapUtils.calculateLineDistance(LatLng(receiverLat, receiverLng), deliveredLatLng)
            val formatDistance = formatDistanceWithUnit(deliveryDistance)
            viewHolder.setText(R.id.tvDeliveryDistance, formatDistance.component1() + formatDistance.component2())
            viewHolder.setText(R.id.tvDeliveryLabel, "送货")
        }

        // These three calls overwrite the address written by onBaseBindViewHolder and the one set
        // at the start of this method. After binding, tvDeliveredAddress holds the shop address
        // and tvDeliveryAddress the receiver address.
        viewHolder.setText(R.id.tvPickUpShopName, orderItem.shopName)
        viewHolder.setText(R.id.tvDeliveredAddress, orderItem.shopAddress)
        viewHolder.setText(R.id.tvDeliveryAddress, orderItem.receiverAddress)

        // The pickup distance runs from the courier's current location to the shop. Without a
        // location or shop coordinates, both the distance and the label are blanked, undoing the
        // label set earlier.
        if (currentLocation != null && shopLat != null && shopLng != null) {
            val pickUpDistance = AMapUtils.calculateLineDistance(LatLng(currentLocation.first, currentLocation.second), LatLng(shopLat, shopLng))
            val formatDistance = formatDistanceWithUnit(pickUpDistance)
            viewHolder.setText(R.id.tvPickupDistance, formatDistance.component1() + formatDistance.component2())
        } else {
            viewHolder.setText(R.id.tvPickupDistance, "")
            viewHolder.setText(R.id.tvPickupLabel, "")
        }
    }

    /**
     * 配送中
     */
    private fun onBindViewHolderNotSend(viewHolder: RecyclerViewHolder, orderItem: OrderItem){
        // In the delivery state the only action is delivering, or cancelling the transfer when one
        // is pending; onDeliveryBtnClick makes the same choice when tapped.
        viewHolder.setText(R.id.tvApply, if (!isTransformOrder(orderItem)) "送达" else "取消转单")
        viewHolder.setVisibility(R.id.ivNewAddress, orderItem.oldReceiverAddress.isNotEmpty())
        // Unlike the pickup stage, a transfer requested here is always direct.
        viewHolder.findViewById<View>(R.id.tvTransformOrder).setOnClickListener {
            delegateModel.transform(activity, orderItem.id, orderItem.orderNo, orderItem.busId, directTransformOrder = true)
        }
        viewHolder.findViewById<View>(R.id.tvApply).setOnClickListener {
            onDeliveryBtnClick(activity, delegateModel, orderItem)
        }

        // The distance, address and arrival-time steps below repeat those of
        // onBindViewHolderNotPickUp, so a change to one usually needs the same change in the
        // other.
        val currentLocation = delegateModel.currentLocation
        val shopLat = orderItem.shopLat.toDoubleOrNull()
        val shopLng = orderItem.shopLng.toDoubleOrNull()
        val receiverLat = orderItem.receiverLat.toDoubleOrNull()
        val receiverLng = orderItem.receiverLng.toDoubleOrNull()

        if (receiverLng == null || receiverLat == null || shopLat == null || shopLng == null) {
            viewHolder.setText(R.id.tvDeliveryDistance, "")
            viewHolder.setText(R.id.tvDeliveryLabel, "送货")
        } else {
            val deliveredLatLng = LatLng(shopLat, shopLng)
            val deliveryDistance = AMapUtils.calculateLineDistance(LatLng(receiverLat, receiverLng), deliveredLatLng)
            val formatDistance = formatDistanceWithUnit(deliveryDistance)
            viewHolder.setText(R.id.tvDeliveryDistance, formatDistance.component1() + formatDistance.component2())
            viewHolder.setText(R.id.tvDeliveryLabel, "送货")
        }

        viewHolder.setText(R.id.tvPickUpShopName, orderItem.shopName)
        viewHolder.setText(R.id.tvDeliveredAddress, orderItem.shopAddress)
        viewHolder.setText(R.id.tvDeliveryAddress, orderItem.receiverAddress)

        if (orderItem.remainTimeInMin < -999) {
            viewHolder.setVisibility(R.id.tvTime, false)
        } else {
            viewHolder.setVisibility(R.id.tvTime, true)
            viewHolder.setText(R.id.tvTime, "${timeDateFormat.format(Date(orderItem.arriveTime.toLong()))}到达")
        }

        if (currentLocation != null && shopLat != null && shopLng != null) {
            val pickUpDistance = AMapUtils.calculateLineDistance(LatLng(currentLocation.first, currentLocation.second), LatLng(shopLat, shopLng))
            val formatDistance = formatDistanceWithUnit(pickUpDistance)
            viewHolder.setText(R.id.tvPickupDistance, formatDistance.component1() + formatDistance.component2())
        } else {
            viewHolder.setText(R.id.tvPickupDistance, "")
            viewHolder.setText(R.id.tvPickupLabel, "")
        }
    }

    /**
     * 波次单待抢单
     */
    private fun onBindViewHolderWillGrabOrder(viewHolder: RecyclerViewHolder, orderItem: OrderItem){
        // Minutes until arrival, truncated toward zero by integer division. An arrival 5 minutes
        // 30 seconds ahead gives 330 s and then 5 min. Past arrivals give negative values.
        val leftTimeInSecond = (orderItem.arriveTime.toLong() - System.currentTimeMillis()) / 1000
        val leftTimeInMin = leftTimeInSecond / 60

        viewHolder.setVisibility(R.id.ivNewAddress, orderItem.oldReceiverAddress.isNotEmpty())
        viewHolder.findViewById<TextView>(R.id.tvRemainingTime).setTextColor(formatRemainingColor(orderItem.isCancel.toIntOrNull(), orderItem.arriveTime.toLong()))
        viewHolder.setText(R.id.tvRemainingTime, if (isOrderCanceling(orderItem)) "订单申请取消中..." else formatRemainingTime(orderItem.arriveTime.toLong()))
        // A pending cancellation shows the cancel icon. Otherwise, less than 10 minutes left,
        // including an overdue order, shows the red clock, and anything else shows the new-order
        // icon. E.g. 5 min gives red and 10 min gives the new-order icon.
        viewHolder.findViewById<ImageView>(R.id.ivNewOrder).setImageResource(
            if (isOrderCanceling(orderItem)) R.mipmap.ic_list_cancel
            else if (leftTimeInMin < 10) R.mipmap.ic_list_time_red
            else R.mipmap.ic_new_order)
        // The route-match percentage line shows only when togetherVal has text.
        if (orderItem.togetherVal.isNullOrEmpty()) {
            viewHolder.setVisibility(R.id.tvTogetherRate, false)
        } else {
            viewHolder.setVisibility(R.id.tvTogetherRate, true)
            viewHolder.setText(R.id.tvTogetherRate, "顺路度 ${orderItem.togetherVal}%")
        }

        val currentLocation = delegateModel.currentLocation
        val shopLat = orderItem.shopLat.toDoubleOrNull()
        val shopLng = orderItem.shopLng.toDoubleOrNull()
        // Unlike the active-stage binds, the pickup label stays set when the distance is unknown.
        if (currentLocation != null && shopLat != null && shopLng != null) {
            val pickUpDistance = AMapUtils.calculateLineDistance(LatLng(currentLocation.first, currentLocation.second), LatLng(shopLat, shopLng))
            viewHolder.setText(R.id.tvPickupDistance, formatDistanceWithUnit(pickUpDistance).let { it.component1() + it.component2() })
            viewHolder.setText(R.id.tvPickupLabel, "取货")
        } else {
            viewHolder.setText(R.id.tvPickupDistance, "")
            viewHolder.setText(R.id.tvPickupLabel, "取货")
        }

        val receiverLat = orderItem.receiverLat.toDoubleOrNull()
        val receiverLng = orderItem.receiverLng.toDoubleOrNull()
        if (receiverLat != null && receiverLng != null && shopLat != null && shopLng != null) {
            val deliveryDistance = AMapUtils.calculateLineDistance(LatLng(receiverLat, receiverLng), LatLng(shopLat, shopLng))
            viewHolder.setText(R.id.tvDeliveryDistance,
                formatDistanceWithUnit(deliveryDistance).let { it.component1() + it.component2() })
            viewHolder.setText(R.id.tvDeliveryLabel, "送货")
        } else {
            viewHolder.setText(R.id.tvDeliveryDistance, "")
            viewHolder.setText(R.id.tvDeliveryLabel, "送货")
        }

        viewHolder.setText(R.id.tvPickUpShopName, orderItem.shopName)
        viewHolder.setText(R.id.tvDeliveredAddress, orderItem.shopAddress)
        viewHolder.setText(R.id.tvDeliveryAddress, orderItem.receiverAddress)

        // The fee shows as a currency sign at 16dp followed by the fee text at 22dp in bold. The
        // fee string is appended as it is, without parsing.
        val fee = SpanUtils(Fast4Android.CONTEXT)
            .append("￥")
            .setFontSize(16.dp2px())
            .append(orderItem.fee)
            .setFontSize(22.dp2px())
            .setBold()
            .create()
        viewHolder.setText(R.id.tvFee, fee)

        // Grabbing goes through a confirmation dialog, and only the order's id and number are
        // passed to it.
        viewHolder.findViewById<View>(R.id.btnGrabOrder).setOnClickListener {
            onGrabBtnClick(activity, delegateModel, orderItem.id, orderItem.orderNo)
        }
        // Same tap rule as the active rows: transferring orders ignore the tap, and coordinates
        // that fail to parse are sent as 0.0.
        viewHolder.itemView.setOnClickListener {
            if (isTransformOrder(orderItem)) {
                return@setOnClickListener
            }
            onItemClickListener.invoke(viewHolder.layoutPosition,
                Pair(orderItem.shopLat.toDoubleOrNull() ?: 0.0, orderItem.shopLng.toDoubleOrNull() ?: 0.0),
                Pair(orderItem.receiverLat.toDoubleOrNull() ?: 0.0, orderItem.receiverLng.toDoubleOrNull() ?: 0.0))
        }
    }

    /**
     * 订单被取消
     */
    fun onBindViewHolderOrderCanceled(holder: RecyclerViewHolder, orderItem: OrderItem){
        // Minutes between the cancel time and now. If cancelTime does not parse, both operands are
        // the current time, giving 0. A cancel time in the past gives a negative value, which is
        // below 10.
        val leftTimeInSecond = ((orderItem.cancelTime.toLongOrNull() ?: System.currentTimeMillis()) - System.currentTimeMillis()) / 1000
        val leftTimeInMin = leftTimeInSecond / 60

        // Cancelled rows show when the order was cancelled instead of a countdown. An unparseable
        // cancelTime leaves the text empty.
        holder.setText(R.id.tvRemainingTime, orderItem.cancelTime.toLongOrNull()?.let { simpleDateFormat.format(Date(it)) } ?: "")
        // These rows have isCancel "1", never "2", so the cancel-icon branch does not apply. A
        // past or missing cancel time shows the red clock; only a cancel time at least 10 minutes
        // ahead shows the new-order icon.
        holder.findViewById<ImageView>(R.id.ivNewOrder).setImageResource(
            if (isOrderCanceling(orderItem)) R.mipmap.ic_list_cancel
            else if (leftTimeInMin < 10) R.mipmap.ic_list_time_red
            else R.mipmap.ic_new_order
        )

        val currentLocation = delegateModel.currentLocation
        val shopLat = orderItem.shopLat.toDoubleOrNull()
        val shopLng = orderItem.shopLng.toDoubleOrNull()
        if (currentLocation != null && shopLat != null && shopLng != null) {
            val pickUpDistance = AMapUtils.calculateLineDistance(LatLng(currentLocation.first, currentLocation.second), LatLng(shopLat, shopLng))
            holder.setText(R.id.tvPickupDistance, formatDistanceWithUnit(pickUpDistance).let { it.component1() + it.component2() })
            holder.setText(R.id.tvPickupLabel, "取货")
        } else {
            holder.setText(R.id.tvPickupDistance, "")
            holder.setText(R.id.tvPickupLabel, "取货")
        }

        val receiverLat = orderItem.receiverLat.toDoubleOrNull()
        val receiverLng = orderItem.receiverLng.toDoubleOrNull()
        if (receiverLat != null && receiverLng != null && shopLat != null && shopLng != null) {
            val deliveryDistance = AMapUtils.calculateLineDistance(LatLng(receiverLat, receiverLng), LatLng(shopLat, shopLng))
            holder.setText(R.id.tvDeliveryDistance,
                formatDistanceWithUnit(deliveryDistance).let { it.component1() + it.component2() })
            holder.setText(R.id.tvDeliveryLabel, "送货")
        } else {
            holder.setText(R.id.tvDeliveryDistance, "")
            holder.setText(R.id.tvDeliveryLabel, "送货")
        }

        holder.setText(R.id.tvPickUpShopName, orderItem.shopName)
        holder.setText(R.id.tvDeliveredAddress, orderItem.shopAddress)
        holder.setText(R.id.tvDeliveryAddress, orderItem.receiverAddress)

        val fee = SpanUtils(Fast4Android.CONTEXT)
            .append("￥")
            .setFontSize(16.dp2px())
            .append(orderItem.fee)
            .setFontSize(22.dp2px())
            .setBold()
            .create()
        holder.setText(R.id.tvFee, fee)

        // Only the row tap is wired here, with the same transfer check and 0.0 fallback as the
        // other rows.
        holder.itemView.setOnClickListener {
            if (isTransformOrder(orderItem)) {
                return@setOnClickListener
            }
            onItemClickListener.invoke(holder.layoutPosition, Pair(orderItem.shopLat.toDoubleOrNull() ?: 0.0, orderItem.shopLng.toDoubleOrNull() ?: 0.0), Pair(orderItem.receiverLat.toDoubleOrNull() ?: 0.0, orderItem.receiverLng.toDoubleOrNull() ?: 0.0))
        }
    }



    companion object {

        /**
         * The callback passed to the dialog first dismisses it with dismissAllowingStateLoss,
         * which does not throw after the activity has saved its state, and then asks the model to
         * grab. The model is called only from that callback.
         */
        fun onGrabBtnClick(activity: AppCompatActivity, delegateModel: OrderModelDelegateContract, orderId: String, orderNo: String) {
            IOSStyleDialogFragment.newInstance("",
                "确认是否抢单?",
                "确定",
                "否",
                { dialog, _ ->
                    dialog.dismissAllowingStateLoss()
                    delegateModel.grab(activity, orderId, orderNo)
                }).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
        }

        fun onDeliveryBtnClick(activity: AppCompatActivity, delegateModel: OrderModelDelegateContract, orderItem: OrderItem) {
            // When openLocationDialog returns true, the handler stops before reading any location.
            if (openLocationDialog(activity)) return
            val currentLocation = delegateModel.currentLocation
            val receiverLat = orderItem.receiverLat.toDoubleOrNull()
            val receiverLng = orderItem.receiverLng.toDoubleOrNull()

            // Shows a toast and stops when receiverLng fails to parse, or when the current
            // location and receiverLat are both missing.
            if ((currentLocation == null && receiverLat == null) || receiverLng == null) {
                ToastUtil.S("定位获取失败")
                return
            }

            // On a transferring order the button cancels the transfer. Otherwise it confirms
            // arrival at the receiver, passing an empty string and 0 as the model's last two
            // arguments.
            if (isTransformOrder(orderItem)) {
                IOSStyleDialogFragment.newInstance("",
                    "确认取消转单?",
                    "确定",
                    "否",
                    { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                        delegateModel.cancelTransformOrder(activity, orderItem.id, orderItem.orderNo)
                    }).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
            } else {
                IOSStyleDialogFragment.newInstance("",
                    "确认是否到达?",
                    "确定",
                    "否",
                    { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                        delegateModel.arrivalAtBuyerHome(activity, orderItem.id, orderItem.orderNo, "", 0)
                    }).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
            }
        }

        fun onArriveAtShopOrPickUpGood(activity: AppCompatActivity, delegateModel: OrderModelDelegateContract, orderItem: OrderItem) {
            if (openLocationDialog(activity)) return
            val currentLocation = delegateModel.currentLocation
            val shopLat = orderItem.shopLat.toDoubleOrNull()
            val shopLng = orderItem.shopLng.toDoubleOrNull()
            // Shows a toast and stops when shopLng fails to parse, or when the current location
            // and shopLat are both missing.
            if ((currentLocation == null && shopLat == null) || shopLng == null) {
                ToastUtil.S("定位获取失败")
                return
            }

            // Cancelling a transfer takes priority over the order's state, and the return keeps
            // the state dialogs from opening as well.
            if (isTransformOrder(orderItem)) {
                IOSStyleDialogFragment.newInstance("",
                    "确认取消转单?",
                    "确定",
                    "否",
                    { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                        delegateModel.cancelTransformOrder(activity, orderItem.id, orderItem.orderNo)
                    }).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
                return
            }

            // state.toInt throws on a non-numeric state, so callers must pass an order with a
            // numeric state. State 0 confirms arrival at the shop. Any other state, e.g. 1 or 9,
            // opens the pickup dialog, whose callback value is passed on to pickupGood.
            if (orderItem.state.toInt() == 0) {
                IOSStyleDialogFragment.newInstance("",
                    "确认是否到店?",
                    "确定",
                    "否",
                    { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                        delegateModel.arrivalShop(activity, orderItem.id, orderItem.orderNo, 0)
                    }).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
            } else {
                PickGoodConfirmDialogFragment.newInstance(orderItem.id, orderItem.orderNo) {
                    delegateModel.pickupGood(activity, orderItem.id, orderItem.orderNo, it, 0)
                }.show(activity.supportFragmentManager, PickGoodConfirmDialogFragment::class.java.name)
            }
        }

        /**
         * 取消当前订单
         */
        fun cancelOrder(activity: AppCompatActivity, delegateModel: OrderModelDelegateContract, orderItem: OrderItem) {
            // The message includes the fee text, so the user sees the penalty amount before
            // confirming. The model is called only from the dialog callback.
            IOSStyleDialogFragment.newInstance("",
                "请确定是否取消订单？取消订单将会从钱包扣除本次配送费同样的金额作为罚款。（本次配送费为${orderItem.fee}元）",
                "确定",
                "取消",
                { dialog, _ ->
                    dialog.dismissAllowingStateLoss()
                    delegateModel.cancelOrder(activity, orderItem.id, orderItem.orderNo)
                }).show(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
        }

        fun isTransformOrder(orderItem: OrderItem): Boolean {
            // The || short-circuits, so state is only read when transformOrder is false. A
            // non-numeric state, as on the grab and cancelled rows, never counts as 10.
            return orderItem.transformOrder || orderItem.state.toIntOrNull() == 10
        }

        /**
         * isCancel "2" marks a cancel request still pending and "1" a completed cancellation; any
         * other value, including empty, is neither.
         */
        fun isOrderCanceling(orderItem: OrderItem): Boolean {
            return orderItem.isCancel == "2"
        }

        /**
         * getItemViewType uses this only for rows whose state is not numeric, to choose between
         * the cancelled and grab layouts.
         */
        fun isOrderCanceled(orderItem: OrderItem): Boolean {
            return orderItem.isCancel == "1"
        }


    }

}
