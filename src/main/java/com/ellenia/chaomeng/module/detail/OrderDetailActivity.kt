/*
 * Shows one delivery order's full detail and drives its next action from the order's state. The
 * intent's order id and number seed OrderDetailModel. Its orderDetail LiveData then re-renders the
 * whole screen on each emission: status and countdown, income, map markers, the five-step
 * timeline, the goods list and the order fields. Taps come back through onClick, which acts on the
 * latest cached detail, either through OrderDelegate and OrderModel or by routing to other
 * screens. Broadcasts from elsewhere in the app either trigger a re-query or close the screen. An
 * anchored popup built on demand offers transfer or exception-report entries above the error
 * button.
 */
package com.ellenia.chaomeng.module.detail

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.entity.order.TransformOrder
import com.ellenia.chaomeng.data.local.DialDao
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.common.order.OrderDelegate
import com.ellenia.chaomeng.module.common.ui.CallPhoneDialogFragment
import com.ellenia.chaomeng.module.home.OrderModel
import com.ellenia.chaomeng.module.home.SelfDeliveryDialogFragment
import com.ellenia.chaomeng.module.order.TransformOrderDialogFragment
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.SpanUtils
import com.ellenia.chaomeng.utilities.formatRemainingColor
import com.ellenia.chaomeng.utilities.formatRemainingTimeMin
import com.ellenia.chaomeng.utilities.isOrderCanceled
import com.ellenia.chaomeng.utilities.isOrderCanceling
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.utilities.routeMapDetail
import com.ellenia.chaomeng.utils.Amap
import com.ellenia.chaomeng.widget.UIMap
import com.ellenia.chaomeng.widget.UISettingView
import com.ellenia.chaomeng.widget.UITitleBar
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.ext.sp
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.android.widget.TextViewPlus
import io.github.evnevan.pomelo.AndroidSubscriber
import java.text.SimpleDateFormat

/**
 * Activity that acts as the click listener for every tappable view it wires. Views are resolved
 * lazily by id through FindViewById delegates, so none of them may be touched before the layout
 * from getResId is set.
 */
@StatusColor(isDarkMode = true, isTrans = false, isFitSystem = true)
class OrderDetailActivity : AbstractActivity<ViewDataBinding>(), View.OnClickListener {

    /**
     * Whether the goods list is currently expanded. It starts collapsed and is flipped only by the
     * ivExpand branch of onClick.
     */
    private var expand = false
    private val titleBar: UITitleBar by FindViewById<UITitleBar>(R.id.titleBar)
    private val tvStatusLabel: TextView by FindViewById<TextView>(R.id.tvStatusLabel)
    private val tvOriginAddress: TextView by FindViewById<TextView>(R.id.tvOriginAddress)
    private val tvOriginUserName: TextView by FindViewById<TextView>(R.id.tvOriginUserName)
    private val tvIncome: TextView by FindViewById<TextView>(R.id.tvIncome)
    private val mapView: UIMap by FindViewById<UIMap>(R.id.mapView)
    private val tvSerialNumber: TextView by FindViewById<TextView>(R.id.tvSerialNumber)
    private val tvShopName: TextViewPlus by FindViewById<TextViewPlus>(R.id.tvShopName)
    private val tvShopAddress: TextView by FindViewById<TextView>(R.id.tvShopAddress)
    private val ivShopCall: ImageView by FindViewById<ImageView>(R.id.ivShopCall)
    private val ivShopNavigation: ImageView by FindViewById<ImageView>(R.id.ivShopNavigation)
    private val tvPickupAddress: TextViewPlus by FindViewById<TextViewPlus>(R.id.tvPickupAddress)
    private val tvPickUpUserName: TextView by FindViewById<TextView>(R.id.tvPickUpUserName)
    private val ivPickUpCall: ImageView by FindViewById<ImageView>(R.id.ivPickUpCall)
    private val ivPickUpNavigation: ImageView by FindViewById<ImageView>(R.id.ivPickUpNavigation)
    private val tvGoodTotalPrice: TextView by FindViewById<TextView>(R.id.tvGoodTotalPrice)
    private val tvGoodListLabel: TextView by FindViewById<TextView>(R.id.tvGoodListLabel)
    private val goodListLayout: LinearLayout by FindViewById<LinearLayout>(R.id.goodListLayout)
    private val ivExpand: ImageView by FindViewById<ImageView>(R.id.ivExpand)

    private val settingOrderId: UISettingView by FindViewById<UISettingView>(R.id.settingOrderId)
    private val ivCopy: ImageView by FindViewById<ImageView>(R.id.ivCopy)

    private val settingArriveAtTime: UISettingView by FindViewById<UISettingView>(R.id.settingArriveAtTime)

    private val settingOrderType: UISettingView by FindViewById<UISettingView>(R.id.settingOrderType)

    private val tvRemarkContent: TextView by FindViewById<TextView>(R.id.tvRemarkContent)

    private val tvApply: TextView by FindViewById<TextView>(R.id.tvApply)

    private val mapOverView: View by FindViewById<View>(R.id.mapOverView)

    private val tvOrderError: TextView by FindViewById<TextView>(R.id.tvOrderError)

    /**
     * Container swapped in for layoutCommon when the intent marks this as a manager's view; it
     * holds the two transfer buttons.
     */
    private val layoutManager: View by FindViewById<View>(R.id.layoutManager)

    private val layoutCommon: View by FindViewById<View>(R.id.layoutCommon)

    override fun getResId(): Int = R.layout.activity_order_detail

    /**
     * Keys for the entries of the error popup. The map passed to showOrderErrorPopupWindow uses
     * them to decide what a tapped row does.
     */
    companion object {

        const val POPUPWINDOW_TRANSFORM_ORDER = 0

        const val POPUPWINDOW_ERROR_REPORT = 1

        const val POPUPWINDOW_CANCEL_ORDER = 2

    }

    /**
     * The popup that is currently showing, or null. It doubles as a toggle:
     * showOrderErrorPopupWindow closes it instead of opening a second one, and the popup's dismiss
     * listener resets it to null.
     */
    internal var prePopupWindow: PopupWindow? = null

    /**
     * Kept so onDestroy can detach the callback from model.reportName, which stops the model's
     * observable from holding this activity after it is gone.
     */
    private var reportNameCallback: Observable.OnPropertyChangedCallback? = null

    @SuppressLint("SetTextI18n")
    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        val orderId = intent.getStringExtra("orderid")
        val orderNo = intent.getStringExtra("orderno")
        model.init(orderId, orderNo)
        if (intent.hasExtra("user_id")) {
            val userId = intent.getStringExtra("user_id")
            model.queryOrderDetail(userId)
        } else {
            model.queryOrderDetail()
        }
        subscribeOnUI()

        // The map view gets the saved state and this lifecycle owner before location tracking is
        // started on the next lines.
        mapView.attachLifeCycleOwner(savedInstanceState, this)
        // 设置移动到定位点
        mapView.moveToMyLocation = true
        mapView.startLocation()
    }

    @SuppressLint("SetTextI18n")
    private fun subscribeOnUI() {

        // The broadcast subscription decides by two things. The "operate_type" extra picks the
        // action: 1 to 4 re-query the detail, 6 closes the screen, and a missing extra defaults to
        // -1, which matches nothing. Separately, the report and manager-transfer actions always
        // close the screen, whatever their operate_type.
        RxBroadcast(this)
                .register("com.ellenia.chaomeng.operate_order", "com.ellenia.chaomeng.order_cancel_ing", "com.ellenia.chaomeng.order_cancel", "com.ellenia.chaomeng.report_order", "com.ellenia.chaomeng.delivery_manage_transform_order")
                .subscribe(object : AndroidSubscriber<Intent>() {
                    override fun onSuccess(resp: Intent) {
                        val operateType = resp.getIntExtra("operate_type", -1)
                        when (operateType) {
                            1, 2, 3, 4 -> model.queryOrderDetail()
                            6 -> finish()
                        }

                        if (resp.action == "com.ellenia.chaomeng.report_order") {
                            finish()
                        }

                        if (resp.action == "com.ellenia.chaomeng.delivery_manage_transform_order") {
                            finish()
                        }
                    }
                })

        // The OrderModel asks for the self-delivery dialog through this LiveData. Each emission
        // shows a new dialog with the order id, order number and list it carries.
        orderModel.selfDeliveryLiveData.observe(this, Observer {
            SelfDeliveryDialogFragment.newInstance(it.orderId, it.orderNo, it.list)
                    .show(supportFragmentManager, SelfDeliveryDialogFragment::class.java.name)
        })

        // Any change of reportName turns the apply button into an enabled "我要申诉" button. This is
        // what re-enables it after state 3 disables it and calls queryCheckCanReport. The tvApply
        // click for state 3 also needs reportName and reportId to be set.
        model.reportName.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                tvApply.text = "我要申诉"
                tvApply.isEnabled = true
            }
        }.also { reportNameCallback = it })

        orderModel.orderTransform.observe(this, androidx.lifecycle.Observer {
            // The value is (directTransformOrder, order). A manager's transfer routes to
            // BusinessTransformOrderActivity, a rider's own transfer to NotifyActivity.
            val target = if (it.second.isManageTransform) BusinessTransformOrderActivity::class.java else NotifyActivity::class.java
            val data: Parcelable = it.second
            Intent(this, target).run {
                putExtra("order_no", it.second.orderNo)
                putExtra("order_id", it.second.orderId)
                putExtra("data", data)
                // The first element of the pair is forwarded as the direct-transfer flag, so the
                // target screen can tell a direct transfer from an ordinary one.
                putExtra("direct_transform_order", it.first)
                startActivity(this)
            }
        })

        // Null emissions are ignored. Each non-null detail rewrites the screen from scratch, so
        // every view this block touches must be set on every path, or it keeps the value from an
        // earlier emission.
        model.orderDetail.observe(this, Observer { respOrderDetail ->
            respOrderDetail ?: return@Observer

            // The original receiver row appears only when the address was changed. Its name falls
            // back to the current receiver when no old name was recorded.
            if (respOrderDetail.oldReceiverAddress.isNotEmpty()) {
                tvOriginAddress.visibility = View.VISIBLE
                tvOriginUserName.visibility = View.VISIBLE
                tvOriginAddress.text = respOrderDetail.oldReceiverAddress
                tvOriginUserName.text = if (respOrderDetail.oldReceiverName.isNotEmpty()) respOrderDetail.oldReceiverName else respOrderDetail.receiverName
            }

            // The status label is reset to the orange color on every emission, because the
            // cancel-pending branch below switches it to red.
            tvStatusLabel.setTextColor(resources.getColor(R.color.ui_undefined_color_ff951a))

            // The error button is reset to visible and the apply button to enabled first, so that
            // each state branch below only has to apply its own differences.
            tvOrderError.visibility = View.VISIBLE
            tvApply.isEnabled = true

            // The apply button's label follows the state: -1 grab, 0 arrive at shop, 1 pick up, 2
            // deliver. States 3, 4, 7 and 9 disable the button. Any other state leaves the label
            // from the previous emission.
            when (respOrderDetail.state) {
                -1 -> {
                    tvApply.text = "抢单"
                    ivShopCall.visibility = View.INVISIBLE
                    ivPickUpCall.visibility = View.INVISIBLE
                    tvOrderError.visibility = View.GONE
                }
                0 -> {
                    tvApply.text = "到店"
                    ivShopCall.visibility = View.VISIBLE
                    ivPickUpCall.visibility = View.VISIBLE
                }
                1 -> {
                    tvApply.text = "取货"
                }
                2 -> {
                    tvApply.text = "送达"
                    // In self-delivery mode, the error button is hidden once the order is in state
                    // 2, because its direct transfer only handles states 0 and 1.
                    if (UserRepository.getInstance().isSelfDelivery()) {
                        tvOrderError.visibility = View.GONE
                    }
                }
                3 -> {
                    tvApply.text = "已送达"
                    tvApply.isEnabled = false
                    model.queryCheckCanReport()
                    tvOrderError.visibility = View.GONE

                    val now = System.currentTimeMillis()

                    // daodianTime is read as epoch milliseconds. If it does not parse, the current
                    // time is used, so the difference is about zero and the pickup rows stay
                    // visible.
                    val arrivedTime = respOrderDetail.daodianTime.toLongOrNull()
                            ?: System.currentTimeMillis()

                    // Two hours is 7,200,000 ms. For example, an arrival 2 h 5 min ago hides the
                    // receiver's address, name, call and navigation views. They are set to GONE
                    // here, and nothing in this observer makes them visible again.
                    if (now - arrivedTime >= 2 * 60 * 60 * 1000) {
                        tvPickupAddress.visibility = View.GONE
                        tvPickUpUserName.visibility = View.GONE
                        ivPickUpCall.visibility = View.GONE
                        ivPickUpNavigation.visibility = View.GONE
                    }
                }
                4 -> {
                    tvApply.text = "转单中"
                    tvApply.isEnabled = false
                }
                7 -> {
                    tvApply.text = "已取消"
                    tvApply.isEnabled = false
                }
                9 -> {
                    tvApply.text = "转单中"
                    tvApply.isEnabled = false
                }
            }

            // The income text is built from three spans: a 16dp currency sign, the fee in bold at
            // 22dp, and a grey 12sp caption "本单收入" on a new line.
            tvIncome.text = SpanUtils(Fast4Android.getCONTEXT()).let {
                it.append("￥").setFontSize(dp2px(16))
                        .append(respOrderDetail.fee.toString()).setFontSize(dp2px(22)).setBold()
                        .append("\n本单收入").setFontSize(sp(12).toInt())
                        .setForegroundColor(ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_333333))
                        .create()
            }
            // The checks run in priority order: delivered, then cancel pending, then canceled,
            // then the countdown for states -1 to 2. If none of them matches, the status label
            // keeps its earlier text.
            if (respOrderDetail.state == 3) {
                tvStatusLabel.text = "已送达"
            } else if (isOrderCanceling(respOrderDetail.isCancel)) {
                tvStatusLabel.setTextColor(resources.getColor(R.color.ui_undefined_color_ff5a5a))
                tvStatusLabel.text = "订单申请取消中…"
                tvIncome.text = SpanUtils(Fast4Android.getCONTEXT()).let {
                    it.append("￥").setFontSize(dp2px(16))
                            .append(respOrderDetail.fee.toString()).setFontSize(dp2px(22)).setBold()
                            .append("\n本单收入").setFontSize(sp(12).toInt())
                            .setForegroundColor(ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_333333))
                            .create()
                }
            } else if (isOrderCanceled(respOrderDetail.isCancel)) {
                // A canceled order hides the apply button entirely, while both call buttons stay
                // available.
                tvStatusLabel.text = "已取消"
                tvApply.visibility = View.GONE
                ivShopCall.visibility = View.VISIBLE
                ivPickUpCall.visibility = View.VISIBLE
            } else if (respOrderDetail.state == -1 || respOrderDetail.state == 0 || respOrderDetail.state == 2 || respOrderDetail.state == 1) {
                val now = System.currentTimeMillis()
                // A negative interval means the promised time has passed. For example, with
                // arriveTime at 10:30 and now at 10:45, the interval is -15 min. The label then
                // takes the red color and the "超时" prefix. Otherwise it shows the remaining
                // minutes in orange with a "要求送达时间" caption.
                val interval = respOrderDetail.arriveTime - now
                val countdownTime = formatRemainingTimeMin(respOrderDetail.arriveTime)
                val formatRemainingColor = if (interval < 0) ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_ff5a5a)
                else ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_ff951a)
                tvStatusLabel.text = if (interval < 0) SpanUtils(Fast4Android.getCONTEXT())
                        .append("超时").setFontSize(sp(14).toInt()).setForegroundColor(formatRemainingColor)
                        .append(countdownTime.toString()).setFontSize(sp(22).toInt()).setBold().setForegroundColor(formatRemainingColor)
                        .append("分钟").setFontSize(sp(14).toInt()).setForegroundColor(formatRemainingColor)
                        .create()
                else {
                    SpanUtils(Fast4Android.getCONTEXT())
                            .append(countdownTime.toString()).setForegroundColor(formatRemainingColor).setFontSize(sp(22).toInt()).setBold()
                            .append("分钟内").setForegroundColor(formatRemainingColor).setFontSize(sp(14).toInt()).setForegroundColor(formatRemainingColor)
                            .append("\n要求送达时间").setFontSize(sp(12).toInt()).setForegroundColor(ContextCompat.getColor(Fast4Android.getCONTEXT(), R.color.ui_undefined_color_333333))
                            .create()
                }
                formatRemainingColor(respOrderDetail.isCancel, respOrderDetail.arriveTime)
            }

            // 地图标注
            val storePosition = respOrderDetail.shopLat to respOrderDetail.shopLng
            val receiverPosition = respOrderDetail.receiverLat to respOrderDetail.receiverLng

            // The store gets the pick marker and the receiver gets the delivery marker, both from
            // the detail's latitude and longitude.
            mapView.addMaker(storePosition.first.toDouble(), storePosition.second.toDouble(), R.mipmap.ic_location_pick)
            mapView.addMaker(receiverPosition.first.toDouble(), receiverPosition.second.toDouble(), R.mipmap.ic_location_delivery)

            // Each timeline step is marked selected and given an HH:mm time only when its
            // timestamp string is non-empty. A non-empty value must be numeric epoch milliseconds,
            // because toLong throws on anything else.
            val dateFormat = SimpleDateFormat("HH:mm")
            if (respOrderDetail.placeOrderTime.isNotEmpty()) {
                findViewById<View>(R.id.view_dot1).isSelected = true
                findViewById<TextView>(R.id.text_step1).isSelected = true
                findViewById<TextView>(R.id.text_time1).text = dateFormat.format(respOrderDetail.placeOrderTime.toLong())
            }
            if (respOrderDetail.qiangdanTime.isNotEmpty()) {
                findViewById<View>(R.id.view_dot2).isSelected = true
                findViewById<TextView>(R.id.text_step2).isSelected = true
                findViewById<TextView>(R.id.text_time2).text = dateFormat.format(respOrderDetail.qiangdanTime.toLong())
            }
            if (respOrderDetail.daodianTime.isNotEmpty()) {
                findViewById<View>(R.id.view_dot3).isSelected = true
                findViewById<TextView>(R.id.text_step3).isSelected = true
                findViewById<TextView>(R.id.text_time3).text = dateFormat.format(respOrderDetail.daodianTime.toLong())
            }
            if (respOrderDetail.jiehuoTime.isNotEmpty()) {
                findViewById<View>(R.id.view_dot4).isSelected = true
                findViewById<TextView>(R.id.text_step4).isSelected = true
                findViewById<TextView>(R.id.text_time4).text = dateFormat.format(respOrderDetail.jiehuoTime.toLong())
            }
            if (respOrderDetail.daodaTime.isNotEmpty()) {
                findViewById<View>(R.id.view_dot5).isSelected = true
                findViewById<TextView>(R.id.text_step5).isSelected = true
                findViewById<TextView>(R.id.text_time5).text = dateFormat.format(respOrderDetail.daodaTime.toLong())
            }

            // 流水号 商户名称 地址

            tvSerialNumber.text = "流水号：#${respOrderDetail.serialNo}"
            tvShopName.text = respOrderDetail.shopName
            tvShopAddress.text = respOrderDetail.shopAddress
            // When the receiver address was changed, the new address gets a trailing icon span.
            // Otherwise it is shown as plain text.
            tvPickupAddress.text = if (respOrderDetail.oldReceiverAddress.isEmpty()) respOrderDetail.receiverAddress else {
                SpanUtils(Fast4Android.getCONTEXT()).run {
                    append(respOrderDetail.receiverAddress)
                    append(" ")
                    appendImage(R.mipmap.ic_new_address, 2)
                    create()
                }
            }
            tvPickUpUserName.text = respOrderDetail.receiverName

            val goods = respOrderDetail.goods
            // Counts that do not parse add 0. For example, nums "2", "x" and "3" give 5. The
            // null-or-empty guard is needed because reduce throws on an empty list.
            val goodTotalCount = if (goods.isNullOrEmpty()) 0 else {
                goods.map { it.num.toIntOrNull() ?: 0 }.reduce { acc, i -> acc + i }
            }

            tvGoodListLabel.text = "商品列表(共${goodTotalCount}件)"

            tvGoodTotalPrice.text = respOrderDetail.amount.toString()

            // Old rows are removed first, so that a re-emission does not add the goods again. Each
            // row is inflated with attachToRoot set to false and then added explicitly.
            goodListLayout.removeAllViews()
            goods?.forEach {
                val view = LayoutInflater.from(applicationContext).inflate(R.layout.layout_goods_item, goodListLayout, false)
                view.findViewById<TextView>(R.id.tvGoodName).run {
                    text = it.name
                }
                view.findViewById<TextView>(R.id.tvGoodCount).run {
                    text = "x" + it.num
                }
                view.findViewById<TextView>(R.id.tvGoodPrice).run {
                    text = "￥" + it.money
                }
                goodListLayout.addView(view)
            }

            // 订单号、订单类型、预计送达时间、备注
            val orderTimeDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

            val isManager = intent.getBooleanExtra("manage_order", false)

            // States -1, 0 and 1 count as new orders. For a non-manager viewing one of these, the
            // last four characters of the order number are masked.
            val isNewOrder = respOrderDetail.state == -1 || respOrderDetail.state == 0 || respOrderDetail.state == 1

            if (isManager || !isNewOrder) {
                settingOrderId.setRightText(respOrderDetail.orderNo)
            } else {
                var orderNoText: String
                // The mask keeps everything except the last four characters. For example,
                // "123456789" becomes "12345****", and any number of four characters or fewer
                // shows only "****".
                if (respOrderDetail.orderNo.length <= 4) {
                    orderNoText = "****"
                } else {
                    orderNoText = respOrderDetail.orderNo.substring(0, respOrderDetail.orderNo.length - 4) + "****"
                }

                settingOrderId.setRightText(orderNoText)
            }
            if ("prod" == "alpha") {
                settingOrderId.setRightText(respOrderDetail.orderNo)
            }
            ivCopy.setOnClickListener(this)

            val timeText = orderTimeDateFormat.format(respOrderDetail.arriveTime)
            settingArriveAtTime.setRightText(timeText)

            // The source type is mapped to a display label. Codes 1, 2, 5 and 6 have their own
            // labels, and every other code falls to the final label.
            settingOrderType.setRightText(when (respOrderDetail.sourceType) {
                1 -> "示例点餐"
                2 -> "美团"
                5 -> "零售外卖"
                6 -> "自配送"
                else -> "达达"
            })

            tvRemarkContent.text = respOrderDetail.note

            // Manager mode swaps the common action area for the manager layout, clears the map
            // overlay's click listener so the map detail cannot be opened, and wires the two
            // transfer buttons into onClick.
            if (isManager) {
                layoutCommon.visibility = View.GONE
                layoutManager.visibility = View.VISIBLE
                mapOverView.setOnClickListener(null)

                layoutManager.findViewById<View>(R.id.tvTransformOrderById).setOnClickListener(this)
                layoutManager.findViewById<View>(R.id.tvTransformOrder).setOnClickListener(this)
            }
        })


        ivCopy.setOnClickListener(this)

        titleBar.setRightClickListener(this)

        ivShopCall.setOnClickListener(this)
        ivPickUpCall.setOnClickListener(this)
        ivShopNavigation.setOnClickListener(this)
        ivPickUpNavigation.setOnClickListener(this)
        tvApply.setOnClickListener(this)

        ivExpand.setOnClickListener(this)

        tvOrderError.setOnClickListener(this)

        mapOverView.setOnClickListener(this)

        // Self-delivery riders see the error button labelled as a transfer button. Its click skips
        // the popup and transfers states 0 and 1 directly.
        if (UserRepository.getInstance().isSelfDelivery()) {
            tvOrderError.text = "转单"
        }
    }

    /**
     * Created on first access without synchronization, so it must only be read from one thread.
     */
    internal val dialDao: DialDao by lazy(LazyThreadSafetyMode.NONE) { DialDaoProvider() }

    private val commonUtil by lazy { CommonUtil(applicationContext) }

    /**
     * Both view models are scoped to this activity through the same factory and created on first
     * access, which first happens in initVariables.
     */
    internal val model by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(OrderDetailModel::class.java)
    }
    internal val orderModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(OrderModel::class.java)
    }

    /**
     * The reportName callback is detached before super.onDestroy, and the reference is cleared so
     * it cannot be removed twice.
     */
    override fun onDestroy() {
        reportNameCallback?.let { model.reportName.removeOnPropertyChangedCallback(it) }
        reportNameCallback = null
        super.onDestroy()
    }


    /**
     * Dispatches every click by view id. Most branches read model.orderDetail.value and do nothing
     * until the detail has loaded.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Opens ReportLocationNotAllowedActivity with only the order id, unlike the popup's
            // report entry, which also passes state 2.
            R.id.flRightContainer -> route(ReportLocationNotAllowedActivity::class.java,
                    "orderid" to model.orderId)
            R.id.mapOverView -> routeMapDetail(model.orderId, model.orderNo)
            R.id.ivCopy -> {
                val orderDetail = model.orderDetail.value
                if (orderDetail != null) {
                    // The copied text is what the order-id row displays, so a masked order number
                    // is copied with its mask.
                    commonUtil.copyTextToClipboard("", settingOrderId.findViewById<TextView>(R.id.tvRightText).text.toString())
                    ToastUtil.S("已复制到剪切板")
                }
            }
            R.id.ivExpand -> {
                // The first tap shows the goods list and turns the arrow 180 degrees. The next tap
                // hides the list and turns it back.
                if (!expand) {
                    goodListLayout.visibility = View.VISIBLE
                    ivExpand.rotation = 180f

                } else {
                    goodListLayout.visibility = View.GONE
                    ivExpand.rotation = 0f
                }

                expand = !expand
            }
            R.id.ivShopCall -> {
                model.orderDetail.value?.let {
                    CallPhoneDialogFragment.newInstance(it.shopPhone).show(supportFragmentManager, CallPhoneDialogFragment::class.java.simpleName)
                }
            }
            R.id.ivPickUpCall -> {
                model.orderDetail.value?.let {
                    // The receiver call dialog is given the value 1 and a callback. The callback
                    // builds a DialRecordInsertAction for this detail and invokes it at once.
                    CallPhoneDialogFragment.newInstance(it.receiverPhone, 1) {
                        DialRecordInsertAction(it, this@OrderDetailActivity)()
                    }.show(supportFragmentManager, CallPhoneDialogFragment::class.java.simpleName)
                }
            }
            R.id.ivShopNavigation -> {
                model.orderDetail.value?.let {
                    // Cycling navigation is started to the shop's coordinates, which are passed as
                    // strings.
                    Amap.getInstance().cyclingNavigation(it.shopLat.toString(), it.shopLng.toString())
                }
            }
            R.id.ivPickUpNavigation -> {
                model.orderDetail.value?.let {
                    Amap.getInstance().cyclingNavigation(it.receiverLat.toString(), it.receiverLng.toString())
                }
            }
            // The apply button acts on the current state. -1 grabs the order; 0 and 1 run
            // arrive-at-shop or pick-up on the converted order item; 2 runs delivery. For 3, it
            // opens ReportActivity only when both reportName and reportId are set. Other states do
            // nothing.
            R.id.tvApply -> {
                val value = model.orderDetail.value ?: return
                when (value.state) {
                    -1 -> {
                        OrderDelegate.onGrabBtnClick(this, orderModel, model.orderId, model.orderNo)
                    }
                    0, 1 -> {
                        OrderDelegate.onArriveAtShopOrPickUpGood(this, orderModel, RespOrderDetail.convert2OrderItem(value))
                    }
                    2 -> {
                        OrderDelegate.onDeliveryBtnClick(this, orderModel, RespOrderDetail.convert2OrderItem(value))
                    }
                    3 -> {
                        val reportName = this.model.reportName.get() ?: return
                        val reportId = model.reportId.get() ?: return
                        route(ReportActivity::class.java,
                                "orderid" to model.orderId,
                                "report_id" to reportId,
                                "report_name" to reportName,
                                "orderno" to model.orderNo
                        )
                    }
                }
            }
            // In self-delivery mode, only states 0 and 1 react, with a direct transfer. Otherwise
            // the popup offers transfer plus exception report for states 0 and 1, and only the
            // report entry for every other state. A missing busId is sent as an empty string.
            R.id.tvOrderError -> {
                val value = model.orderDetail.value ?: return
                if (UserRepository.getInstance().isSelfDelivery()) {
                    when (value.state) {
                        0, 1 -> orderModel.transform(this, model.orderId, model.orderNo, value.busId
                                ?: "", true)
                    }
                } else {
                    when (value.state) {
                        // A LinkedHashMap keeps insertion order, which the popup relies on when it
                        // maps a row position to an entry.
                        0, 1 -> showOrderErrorPopupWindow(LinkedHashMap<Int, String>().apply {
                            this[POPUPWINDOW_TRANSFORM_ORDER] = "转单"
                            this[POPUPWINDOW_ERROR_REPORT] = "异常报备"
                        })
                        2, 3 -> showOrderErrorPopupWindow(LinkedHashMap<Int, String>().apply {
                            this[POPUPWINDOW_ERROR_REPORT] = "异常报备"
                        })
                        else -> showOrderErrorPopupWindow(LinkedHashMap<Int, String>().apply {
                            this[POPUPWINDOW_ERROR_REPORT] = "异常报备"
                        })
                    }
                }
            }
            R.id.tvTransformOrder -> orderModel.manageTransformOrder(model.orderId, model.orderNo)
            R.id.tvTransformOrderById -> {
                // A direct TransformOrder is built from the order's id and number. The dialog's
                // completion callback is empty, so nothing on this screen reacts when it finishes.
                val direct = TransformOrder(model.orderId, model.orderNo, -1, -1, -1, -1, true)
                TransformOrderDialogFragment.newDirectTransformOrder(direct) {}
                        .show(supportFragmentManager, TransformOrderDialogFragment::class.java.name)
            }
        }
    }

    /**
     * Toggles an anchored menu with one row per map entry, in the map's iteration order. If a
     * popup is already open, this call only dismisses it and returns.
     */
    fun showOrderErrorPopupWindow(errorTypeList: Map<Int, String>) {
        if (null != prePopupWindow) {
            prePopupWindow?.dismiss()
            prePopupWindow = null
            return
        }

        val recyclerView = RecyclerView(this)
        // The height is 46dp per row, so two entries give 92dp. The width matches the error
        // button.
        val popupWindow = PopupWindow(recyclerView, tvOrderError.measuredWidth, dp2px(46) * errorTypeList.size)
        prePopupWindow = popupWindow
        recyclerView.setBackgroundColor(Color.WHITE)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = object : RecyclerView.Adapter<MHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
                val view = LayoutInflater.from(applicationContext).inflate(R.layout.item_order_error, parent, false)
                return MHolder(view, view.findViewById(R.id.tvText))
            }

            override fun getItemCount(): Int = errorTypeList.size

            override fun onBindViewHolder(holder: MHolder, position: Int) {
                // The row position is turned into a map entry by iteration order, so the adapter
                // follows the order in which the caller filled the map.
                val entry = errorTypeList.entries.elementAt(position)
                holder.bindData(entry.value)
                holder.tvText.setOnClickListener {

                    when (entry.key) {
                        POPUPWINDOW_TRANSFORM_ORDER -> {
                            // A transfer needs the loaded detail for its busId. If the detail is
                            // missing, the handler returns before it dismisses the popup.
                            val value = model.orderDetail.value ?: return@setOnClickListener
                            orderModel.transform(this@OrderDetailActivity,
                                    model.orderId,
                                    model.orderNo,
                                    value.busId ?: "",
                                    true
                            )
                        }

                        POPUPWINDOW_ERROR_REPORT -> {
                            route(ReportLocationNotAllowedActivity::class.java,
                                    "orderid" to model.orderId,
                                    "state" to 2
                            )
                        }
                    }

                    // Dismissing the popup after an action fires the dismiss listener, which
                    // clears prePopupWindow and fades out the backdrop.
                    popupWindow.dismiss()
                }
            }
        }

        // A dimming backdrop that is faded in when the popup opens and faded out when it closes.
        val alphaView = findViewById<View>(R.id.alphaBackground)

        // Clearing prePopupWindow here covers every kind of dismissal, including outside touches.
        // The backdrop becomes GONE only when its 300 ms fade-out ends.
        popupWindow.setOnDismissListener {
            prePopupWindow = null
            alphaView.animate().setDuration(300).alpha(0f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    alphaView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            }).start()
        }
        popupWindow.isOutsideTouchable = true
        // The negative y offset moves the popup up by the button's height plus its own height. For
        // example, with a 40dp button and two rows, it moves up by 132dp, so the popup's bottom
        // edge meets the top of the button.
        PopupWindowCompat.showAsDropDown(popupWindow,
                tvOrderError,
                0,
                -tvOrderError.height - dp2px(46) * errorTypeList.size,
                Gravity.START)

        // The backdrop is made visible when the fade-in starts, so it is shown while its alpha
        // rises to 1 over 300 ms.
        alphaView
                .animate()
                .setDuration(300)
                .alpha(1f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        alphaView.visibility = View.VISIBLE
                    }
                })
                .start()
    }
}
