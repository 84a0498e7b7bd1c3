/*
 * Holds one pending approval entry for a store, filled from JSON by Gson through the serialized
 * names. Equality and hashing are written by hand and read the same nine properties, so items that
 * are equal always hash alike.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class StorePendingReviewItem(
    @SerializedName("riderId") val riderId: String = "",// 骑手id
    @SerializedName("date") val date: String = "",// 申请日期
    @SerializedName("number") val number: String = "",// 申请数量
    @SerializedName("approvalNo") val orderNo: String = "",// 申请编号  订单编号
    @SerializedName("riderPhone") val riderPhone: String = "",// 骑手电话
    @SerializedName("approvalId") val approvalId: Int = 0,// 申请Id
    @SerializedName("state") val state: String = "",// 审核状态
    @SerializedName("type") val type: Int = 0,// 审核类型  1.订单审核 2.骑手审核
    @SerializedName("storeId") val storeId: String = "",// 商户id
    @SerializedName("riderName") val riderName: String = "" // 骑手名字
) {
    // orderNo is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so null or an object of any other type is never equal.
        if (javaClass != other?.javaClass) return false

        other as StorePendingReviewItem

        // Checks stop at the first property that differs, so two entries that differ only in
        // approval number compare equal.
        if (riderId != other.riderId) return false
        if (date != other.date) return false
        if (number != other.number) return false
        if (riderPhone != other.riderPhone) return false
        if (approvalId != other.approvalId) return false
        if (state != other.state) return false
        if (type != other.type) return false
        if (storeId != other.storeId) return false
        if (riderName != other.riderName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = riderId.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + riderPhone.hashCode()
        // Int fields join the hash as their own value: with approvalId 7, the running result is
        // multiplied by 31 and then 7 is added.
        result = 31 * result + approvalId
        result = 31 * result + state.hashCode()
        result = 31 * result + type
        result = 31 * result + storeId.hashCode()
        result = 31 * result + riderName.hashCode()
        return result
    }

    companion object {
        /**
         * These are compared against type, which holds 1 or 2.
         */
        const val TYPE_ORDER = 1
        const val TYPE_REVIEW = 2
    }
}
