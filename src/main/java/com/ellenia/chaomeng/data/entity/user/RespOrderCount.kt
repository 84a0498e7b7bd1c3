/*
 * Carries a paged order-count response from JSON: page index, page size, total, store and user
 * ids, plus a nullable item list.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class RespOrderCount(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("pageIndex")
    val pageIndex: Int = 0,
    @SerializedName("pageSize")
    val pageSize: Int = 0,
    @SerializedName("storeId")
    val storeId: String = "",
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("items")
    val items: List<OrderCount>?
)
