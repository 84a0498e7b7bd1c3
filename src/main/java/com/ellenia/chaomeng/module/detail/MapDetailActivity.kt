/*
 * Shows one order on a map with a single action button whose label and enabled state follow the
 * order's state. The "orderid" and "orderno" extras seed OrderDetailModel, and each detail it
 * publishes redraws the map: it clears it, draws a route for states 0 to 2, places pickup and
 * delivery markers, then zooms to fit both points. Button taps go to OrderDelegate along with
 * orderModel. An "operate_type" broadcast of 1 to 4 queries the detail again, and the result comes
 * back through the same observer.
 */
package com.ellenia.chaomeng.module.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.services.core.LatLonPoint
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.module.common.order.OrderDelegate
import com.ellenia.chaomeng.module.home.OrderModel
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.widget.UIMap
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.pomelo.AndroidSubscriber

class MapDetailActivity : AbstractActivity<ViewDataBinding>() {

    private val mapView: UIMap by FindViewById(R.id.map)
    private val tvApply: Button by FindViewById(R.id.tvApply)

    override fun getResId(): Int = R.layout.activity_map_detail


    /**
     * Lazy, so the provider is first asked inside initVariables. For this activity's store it
     * returns one instance per model class.
     */
    private val model by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this))[OrderDetailModel::class.java]
    }

    private val orderModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this))[OrderModel::class.java]
    }

    /**
     * init must run before queryOrderDetail so the query has the ids, and subscribeOnUI must run
     * before it so the observer is attached when the result is published. A missing extra arrives
     * as null and is passed on unchanged.
     */
    override fun initVariables(savedInstanceState: Bundle?) {
        val orderId = intent.getStringExtra("orderid")
        val orderNo = intent.getStringExtra("orderno")
        model.init(orderId, orderNo)
        subscribeOnUI()
        model.queryOrderDetail()
        mapView.attachLifeCycleOwner(savedInstanceState, this)
        mapView.startLocation()
    }

    private fun subscribeOnUI() {

        RxBroadcast(this)
                .register("com.ellenia.chaomeng.operate_order")
                .subscribe(object : AndroidSubscriber<Intent>() {
                    override fun onSuccess(resp: Intent) {
                        // A missing extra gives -1, which matches none of the reload cases.
                        val operateType = resp.getIntExtra("operate_type", -1)
                        // reload the order after any of the order operations 1..4
                        if (operateType == 1 || operateType == 2 || operateType == 3 || operateType == 4) {
                            model.queryOrderDetail()
                        }
                    }
                })


        model.orderDetail.observe(this, Observer { detail ->
            if (detail != null) {
                // States without a branch, such as 5, 6 or 8, keep whatever text and enabled state
                // the button already had.
                when (detail.state) {
                    -1 -> {
                        //抢单
                        tvApply.setText("抢单")
                        tvApply.isEnabled = true
                    }
                    0 -> {
                        tvApply.setText("到店")
                        tvApply.isEnabled = true
                    }
                    1 -> {
                        tvApply.setText("取货")
                        tvApply.isEnabled = true
                    }
                    2 -> {
                        tvApply.setText("送达")
                        tvApply.isEnabled = true
                    }
                    3 -> {
                        tvApply.setText("已送达")
                        tvApply.isEnabled = false
                    }
                    4 -> {
                        tvApply.setText("转单中")
                        tvApply.isEnabled = false
                    }
                    7 -> {
                        tvApply.setText("已取消")
                        tvApply.isEnabled = false
                    }
                    9 -> {
                        tvApply.setText("转单中")
                        tvApply.isEnabled = false
                    }
                }

                // Called on every emission, before the route and markers are added again.
                mapView.clear()

                val shopLatLng = detail.shopLat to detail.shopLng
                val target = detail.receiverLat to detail.receiverLng
                // Only states 0 and 1 route to the shop, in blue, and only state 2 routes to the
                // receiver, in orange. Every other state shows markers but no route.
                when (detail.state) {
                    0, 1 -> mapView.startRouteSearch(LatLonPoint(shopLatLng.first, shopLatLng.second), Color.parseColor("#3887F7"))
                    2 -> mapView.startRouteSearch(LatLonPoint(target.first, target.second), Color.parseColor("#FF951A"))
                }

                mapView.addMaker(shopLatLng.first, shopLatLng.second, R.mipmap.ic_location_pick)
                mapView.addMaker(target.first, target.second, R.mipmap.ic_location_delivery)

                // The zoom runs 500 ms later on the view's queue. If a new detail arrives within
                // that time, both queued zooms still run.
                mapView.postDelayed({
                    mapView.zoomToSpanLevel(shopLatLng.first, shopLatLng.second, target.first, target.second)
                }, 500L)
            }

        })

        tvApply.setOnClickListener {
            // Reads the latest detail at tap time. Before the first load the value is null and the
            // tap does nothing. State -1 passes the model's ids, while states 0 to 2 convert the
            // detail into an order item.
            model.orderDetail.value?.let {
                when (it.state) {
                    -1 -> OrderDelegate.onGrabBtnClick(this, orderModel, model.orderId, model.orderNo)
                    0, 1 -> OrderDelegate.onArriveAtShopOrPickUpGood(this, orderModel, RespOrderDetail.convert2OrderItem(it))
                    2 -> OrderDelegate.onDeliveryBtnClick(this, orderModel, RespOrderDetail.convert2OrderItem(it))
                }
            }

        }
    }
}
