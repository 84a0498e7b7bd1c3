package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 * 商家订单审批被驳回的记录
 *
 */

data class RespStoreOrderApproval(
        @SerializedName("reportType") val reportType: String = "",  //1-管理端大单审批(暂只有这种报单)
        @SerializedName("explain") val explain: String = "",  //申诉说明
        @SerializedName("riderId") val riderId: Int = 0,   //骑手id
        @SerializedName("reason") val reason: String = "",   //驳回原因
        @SerializedName("orderNo") val orderNo: String = "",     //订单号
        @SerializedName("reportId") val reportId: Int = 0,
        @SerializedName("orderId") val orderId: Int = 0,
        @SerializedName("appealId") val appealId: Int = 0,
        @SerializedName("riderName") val riderName: String = ""

)
