/*
 * Holds four order counters that Gson fills from a JSON response, matching each field to its
 * SerializedName key.
 */
package com.ellenia.chaomeng.data.entity.order

import com.google.gson.annotations.SerializedName

data class RespOrderCount(
    @SerializedName("waitDeliveryNo")
    val waitDeliveryNo: Int, // 待取单
    @SerializedName("waitGrabNo")
    val waitGrabNo: Int, // 待接单
    @SerializedName("waitPickNo")
    val waitPickNo: Int, // 待拣货
    @SerializedName("surplusCount")
    val surplusCount: Int // 订单池数量
)
