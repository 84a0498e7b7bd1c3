package com.ellenia.chaomeng.data.entity.order

import com.google.gson.annotations.SerializedName

/**
 * 订单中心订单Resp实体
 */
data class RespOrderCenter(

    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("pageIndex")
    val pageIndex: Int = 0,

    @SerializedName("pageSize")
    val pageSize: Int = 0,

    @SerializedName("items")
    val items: List<OrderCenterItem>?
)
