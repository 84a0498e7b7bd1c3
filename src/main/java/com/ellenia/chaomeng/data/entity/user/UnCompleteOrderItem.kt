/*
 * Holds one unfinished order as parsed from JSON by Gson, with each field read from its
 * SerializedName key. It overrides equals and hashCode over the same twelve properties, so equal
 * items always hash alike. goods is the only nullable field, and both methods allow for that.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 *
 * 描述：未完成订单的item
 *
 */
data class UnCompleteOrderItem(
    @SerializedName("riderId") val riderId:String = "",
    @SerializedName("orderNo") val orderNo:String = "",
    @SerializedName("orderTime") val orderTime:Long = 0L,
    @SerializedName("orderId") val orderId:Int = 0,
    @SerializedName("shopName") val shopName:String = "",
    @SerializedName("goods") val goods:List<GoodsItem>?,
    @SerializedName("state") val state:Int = 0,
    @SerializedName("storeId") val storeId:Int = 0,
    @SerializedName("riderName") val riderName:String = "",
    @SerializedName("recvAddress") val recvAddress:String = "",
    @SerializedName("serialNo") val serialNo:String = "",
    @SerializedName("recvName") val recvName:String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a null or any other type returns false before the cast
        // below.
        if (javaClass != other?.javaClass) return false

        other as UnCompleteOrderItem

        if (riderId != other.riderId) return false
        if (orderNo != other.orderNo) return false
        if (orderTime != other.orderTime) return false
        if (orderId != other.orderId) return false
        if (shopName != other.shopName) return false
        // Compares goods as lists, so equal elements in the same order match, and null matches
        // only null.
        if (goods != other.goods) return false
        if (state != other.state) return false
        if (storeId != other.storeId) return false
        if (riderName != other.riderName) return false
        if (recvAddress != other.recvAddress) return false
        if (serialNo != other.serialNo) return false
        if (recvName != other.recvName) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running total by 31 and adds the next field's hash; Int
        // overflow wraps silently.
        var result = riderId.hashCode()
        result = 31 * result + orderNo.hashCode()
        result = 31 * result + orderTime.hashCode()
        result = 31 * result + orderId
        result = 31 * result + shopName.hashCode()
        // A null goods list adds 0, in line with equals treating two nulls as equal.
        result = 31 * result + (goods?.hashCode() ?: 0)
        result = 31 * result + state
        result = 31 * result + storeId
        result = 31 * result + riderName.hashCode()
        result = 31 * result + recvAddress.hashCode()
        result = 31 * result + serialNo.hashCode()
        result = 31 * result + recvName.hashCode()
        return result
    }
}
