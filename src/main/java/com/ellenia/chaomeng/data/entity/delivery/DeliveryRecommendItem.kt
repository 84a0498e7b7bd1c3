/*
 * Holds one recommendation entry that Gson fills from JSON keys named by each SerializedName.
 * Every field has a default of 0 or an empty string, so the class can also be built with no
 * arguments. equals and hashCode are written out by hand over the same ten fields, so any added
 * field must go into both.
 */
package com.ellenia.chaomeng.data.entity.delivery

import com.google.gson.annotations.SerializedName

data class DeliveryRecommendItem(
    @SerializedName("togetherVal") val togetherVal: Int = 0, @SerializedName("lastTime") val lastTime: String = "", @SerializedName("riderId") val riderId: Int = 0, @SerializedName("shopDistance") val shopDistance: Int = 0, @SerializedName("idName") val idName: String = "", @SerializedName("orderId") val orderId: Int = 0, @SerializedName("orderCount") val orderCount: Int = 0, @SerializedName("userDistance") val userDistance: Int = 0, @SerializedName("state") val state: String = "", @SerializedName("userCode") val userCode: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and any object of another class before the cast below.
        if (javaClass != other?.javaClass) return false

        other as DeliveryRecommendItem

        // Fields are compared one by one, and the first mismatch returns false.
        if (togetherVal != other.togetherVal) return false
        if (lastTime != other.lastTime) return false
        if (riderId != other.riderId) return false
        if (shopDistance != other.shopDistance) return false
        if (idName != other.idName) return false
        if (orderId != other.orderId) return false
        if (orderCount != other.orderCount) return false
        if (userDistance != other.userDistance) return false
        if (state != other.state) return false
        if (userCode != other.userCode) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 times the running value plus its own hash, wrapping on Int
        // overflow. For example, togetherVal 1 and an empty lastTime give 31, and riderId 2 then
        // gives 963.
        var result = togetherVal
        result = 31 * result + lastTime.hashCode()
        result = 31 * result + riderId
        result = 31 * result + shopDistance
        result = 31 * result + idName.hashCode()
        result = 31 * result + orderId
        result = 31 * result + orderCount
        result = 31 * result + userDistance
        result = 31 * result + state.hashCode()
        result = 31 * result + userCode.hashCode()
        return result
    }
}
