package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 *  @Description 商家未完成审批大单的记录
 *
 */

data class RespStorePendingReview(
        @SerializedName("total") val total: Int = 0,  //总页数
        @SerializedName("pageIndex") val pageIndex: Int = 0,
        @SerializedName("pageSize") val pageSize: Int = 0,
        @SerializedName("storeId") val storeId: Int = 0,   //店铺ID
        @SerializedName("userId") val userId: String = "",
        @SerializedName("items") val items: List<StorePendingReviewItem>
)
