package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 * 商家添加审批人列表
 */

data class RespStoreRider(
        @SerializedName("total") val total: String = "",
        @SerializedName("pageIndex") val pageIndex: Int = 0,
        @SerializedName("pageSize") val pageSize: Int = 0,
        @SerializedName("storeId") val storeId: String = "",   //店铺ID
        @SerializedName("userId") val userId: String = "",
        @SerializedName("items") val items: List<StoreRiderItem>
)
