package com.ellenia.chaomeng.data.entity.notice

import com.google.gson.annotations.SerializedName

/**
 * 站内消息详情. orderId is empty for a notice that is not about an order.
 */
data class RespNoticeDetail(
        @SerializedName("title") val title: String = "",
        @SerializedName("content") val content: String = "",
        @SerializedName("createTime") val createTime: String = "",   //epoch milliseconds as text
        @SerializedName("orderId") val orderId: String = "",
        @SerializedName("reportId") val reportId: String = "",
        @SerializedName("orderNo") val orderNo: String = ""
)
