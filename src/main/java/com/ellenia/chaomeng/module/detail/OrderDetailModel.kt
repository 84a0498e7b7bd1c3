/*
 * Loads one order's detail, and whether a report can be filed for it, from one of two remote
 * services chosen by whether the current user is self-delivery. Call init first: orderId and
 * orderNo are lateinit, and every query reads them. Each request is bound to the owner's lifecycle
 * by the shared scheduling transform, and results go to LiveData or observable fields for the
 * view.
 */
package com.ellenia.chaomeng.module.detail

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

/**
 * 订单详情
 */
class OrderDetailModel(owner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.CONTEXT as Application, owner) {

  lateinit var orderId: String

  lateinit var orderNo: String

  val orderDetail = MutableLiveData<RespOrderDetail>()
  val reportName = ObservableField<String>()
  val reportId = ObservableField<String>()

  /**
   * Must run before any query method, since reading either lateinit id before assignment throws.
   */
  fun init(orderId:String, orderNo:String){
    this.orderId = orderId
    this.orderNo = orderNo
  }

  /**
   * Resolved from the NetworkManager component on first use, not at construction.
   */
  private val orderService by lazy {
    getComponentService(NetworkManager::class.java).getService(
        OrderService::class.java)
  }

  private val deliveryService by lazy {
    getComponentService(NetworkManager::class.java).getService(
        DeliveryService::class.java)
  }

  fun queryOrderDetail() {
    // Self-delivery users go through DeliveryService, all others through OrderService, both with
    // the same arguments.
    val observable = if (UserRepository.getInstance().isSelfDelivery()) {
      deliveryService.queryOrderDetail(orderNo, orderId)
    } else {
      orderService.queryOrderDetail(orderNo, orderId)
    }
    observable
        .compose(observableBindLifecycleWithSwitchSchedule())
        .subscribe(object : AndroidToastSubscriber<BaseResponse<RespOrderDetail>>() {
          override fun onSuccess(resp: BaseResponse<RespOrderDetail>) {
            // postValue lets the update be delivered from whatever thread the subscriber runs on.
            orderDetail.postValue(resp.data)
          }
        })
  }


  /**
   * Same flow as the overload above, with riderId sent as an extra request argument.
   */
  fun queryOrderDetail(riderId:String) {
    val observable = if (UserRepository.getInstance().isSelfDelivery()) {
      deliveryService.queryOrderDetail(orderNo, orderId, riderId)
    } else {
      orderService.queryOrderDetail(orderNo, orderId, riderId)
    }
    observable
      .compose(observableBindLifecycleWithSwitchSchedule())
      .subscribe(object : AndroidToastSubscriber<BaseResponse<RespOrderDetail>>() {
        override fun onSuccess(resp: BaseResponse<RespOrderDetail>) {
          orderDetail.postValue(resp.data)
        }
      })
  }



  fun queryCheckCanReport() {
    // For self-delivery users no request is made, so reportId and reportName keep their previous
    // values.
    if (!UserRepository.getInstance().isSelfDelivery()) {
      orderService.queryOrderCanReport(orderId)
        .compose(observableBindLifecycleWithSwitchSchedule())
        .subscribe(object : AndroidSubscriber<BaseResponse<Any>>() {
          override fun onSuccess(resp: BaseResponse<Any>) {
            if (resp.data != null) {
              // The data arrives as an untyped map whose numeric id is a Double, so 12.0 becomes
              // the string "12".
              val data = resp.data as Map<String, Any>
              reportId.set((data["id"] as Double).toInt().toString())
              reportName.set(data["reportName"].toString())
            }
          }
        })
    }
  }

}
