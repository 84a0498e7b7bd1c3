/*
 * Describes one rider linked to a store as Gson reads it, with the order counts and the state
 * carried as strings.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class StoreRiderItem(
    @SerializedName("notGoods") val notGoods: String = "",//骑手未取货订单数
    @SerializedName("riderId") val riderId: String = "",//骑手id
    @SerializedName("stores") val stores: List<StoreInfo>?,
    @SerializedName("totalOrder") val totalOrder: String = "",//总单数
    @SerializedName("notShop") val notShop: String = "",//骑手未接订单数
    @SerializedName("icon") val icon: String = "",//骑手头像
    @SerializedName("notArrive") val notArrive: String = "",//骑手未送到订单数
    @SerializedName("state") val state: String = "",//骑手状态
    @SerializedName("storeId") val storeId: String = "",//商户id
    @SerializedName("riderName") val riderName: String = "" //骑手名字
) {
    companion object {
        /**
         * These state codes are Ints but state is a String, so compare after converting:
         * "3".toInt() matches STATE_WROKING.
         */
        const val STATE_CLOSE = 0
        const val STATE_REST = 2
        const val STATE_WROKING = 3
    }
}
