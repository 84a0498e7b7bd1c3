/*
 * Holds a total order count and a list of order items, which defaults to null.
 */
package com.ellenia.chaomeng.data.entity.order

import com.google.gson.annotations.SerializedName

data class RespOrderList(
    @SerializedName("total") val total: Int,
    @SerializedName("items") val items: MutableList<OrderItem>? = null
)
