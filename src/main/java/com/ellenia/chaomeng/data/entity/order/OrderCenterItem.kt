/*
 * Models one order in the order center as Gson fills it from JSON, including integer flags for
 * cancelling and transferring and a state code. equals and hashCode are written by hand over
 * fifteen of the sixteen fields, so items that differ only in reportName compare equal and get the
 * same hash. The companion object groups named integer type codes for order and transfer stages,
 * as their own comments label them.
 */
package com.ellenia.chaomeng.data.entity.order

import com.google.gson.annotations.SerializedName

/**
 * 订单中心订单Item实体
 */
data class OrderCenterItem(
    @SerializedName("amount")
    val amount: Double = 0.0,

    @SerializedName("orderNo")
    val orderNo: String = "",

    /**
     * 是否可以取消订单  1 可以取消 0 不能取消
     */
    @SerializedName("isCancel")
    val isCancel: Int = 0,

    /**
     * 是否可转单 1 可转单 0 不能转单
     */
    @SerializedName("isTransfer")
    val isTransfer: Int = 0,

    @SerializedName("shopLogo")
    val shopLogo: String = "",

    @SerializedName("receiverName")
    val receiverName: String = "",

    @SerializedName("shopName")
    val shopName: String = "",

    @SerializedName("serialNo")
    val serialNo: String = "",

    @SerializedName("receiverAddress")
    val receiverAddress: String = "",

    @SerializedName("goodsNames")
    val goodsNames: List<String>?,

    @SerializedName("orderTime")
    val orderTime: Long = 0L,

    @SerializedName("goodsTotal")
    val goodsTotal: Int = 0,

    @SerializedName("daodaTime")
    val daodaTime: String = "",

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("state")
    val state: Int = 0,

    @SerializedName("reportName")
    val reportName: String = ""
) {

    // reportName is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes null or any object of another type unequal before the
        // cast below runs.
        if (javaClass != other?.javaClass) return false

        other as OrderCenterItem

        if (amount != other.amount) return false
        if (orderNo != other.orderNo) return false
        if (isCancel != other.isCancel) return false
        if (isTransfer != other.isTransfer) return false
        if (shopLogo != other.shopLogo) return false
        if (receiverName != other.receiverName) return false
        if (shopName != other.shopName) return false
        if (serialNo != other.serialNo) return false
        if (receiverAddress != other.receiverAddress) return false
        // List equality checks elements in order, and a null goodsNames equals only another null.
        if (goodsNames != other.goodsNames) return false
        if (orderTime != other.orderTime) return false
        if (goodsTotal != other.goodsTotal) return false
        if (daodaTime != other.daodaTime) return false
        if (id != other.id) return false
        return state == other.state
    }

    /**
     * Folds in the same fields that equals checks, in the same order, using the multiplier 31. Int
     * fields are added as they are, and reportName is skipped here too.
     */
    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + orderNo.hashCode()
        result = 31 * result + isCancel
        result = 31 * result + isTransfer
        result = 31 * result + shopLogo.hashCode()
        result = 31 * result + receiverName.hashCode()
        result = 31 * result + shopName.hashCode()
        result = 31 * result + serialNo.hashCode()
        result = 31 * result + receiverAddress.hashCode()
        // A null list adds 0, whereas an empty list adds 1 by the List hash contract; equals
        // already separates the two.
        result = 31 * result + (goodsNames?.hashCode() ?: 0)
        result = 31 * result + orderTime.hashCode()
        result = 31 * result + goodsTotal
        result = 31 * result + daodaTime.hashCode()
        result = 31 * result + id
        result = 31 * result + state
        return result
    }

    /**
     * Codes run 0 to 9 with no repeats but are not declared in value order: TYPE_TRANSFER is 4 and
     * TYPE_ACCEPT_TRANSFER is 5, so match by constant, not by position.
     */
    companion object {

        /**
         * 订单
         */
        const val TYPE_ORDERS = 0

        /**
         * 待到店
         */
        const val TYPE_TOSHOP = 1

        /**
         * 待取货
         */
        const val TYPE_PICKUP = 2

        /**
         * 配送中
         */
        const val TYPE_DELIVERY = 3

        /**
         * 待接收转单
         */
        const val TYPE_ACCEPT_TRANSFER = 5

        /**
         * 待抢转单
         */
        const val TYPE_TRANSFER = 4

        /**
         * 申请转单中
         */
        const val TYPE_TRANSFERING = 9

        /**
         * 取消转单
         */
        const val TYPE_CANCEL_TRANSFER = 6

        /**
         * 取消订单
         */
        const val TYPE_CANCEL_ORDER = 7

        /**
         * 转单失败
         */
        const val TYPE_TRANSFER_FAILED = 8
    }
}
