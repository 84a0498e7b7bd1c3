/*
 * Declares the courier actions on an order, from grabbing through pickup and arrival to
 * cancellation, plus the current location. Each action takes the hosting activity along with the
 * order's id and number.
 */
package com.ellenia.chaomeng.module.common.order

import androidx.appcompat.app.AppCompatActivity

/**
 * Every action returns Unit, so results reach the caller only through side effects of the
 * implementation, such as work on the passed activity. currentLocation is nullable, and callers
 * must handle null.
 */
interface OrderModelDelegateContract {

    /**
     * 抢单操作
     */
    fun grab(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String
    )

    /**
     * 改派模式
     */
    fun transform(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String,
        busId: String,
        directTransformOrder: Boolean
    )

    /**
     * 取消转化订单
     */
    fun cancelTransformOrder(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String
    )

    /**
     * 抵达取货点
     */
    fun arrivalShop(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String,
        confirm: Int
    )

    /**
     * 取餐
     */
    fun pickupGood(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String,
        orderString: String,
        confirm: Int
    )

    /**
     * 抵达收货地点
     */
    fun arrivalAtBuyerHome(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String,
        content: String,
        confirm: Int
    )


    /**
     * 获取当前经纬度
     */
    val currentLocation: Pair<Double, Double>?

    /**
     * 取消订单
     */
    fun cancelOrder(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String
    )

}
