/*
 * Summarises a user's orders and income as parsed by Gson. Missing keys leave the counts and
 * income at zero and gradeId at "1".
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class RespUserOrderInfo(
    @SerializedName("gradeName") val gradeName:String = "",
    @SerializedName("gradeId") val gradeId:String = "1",
    @SerializedName("todayOrderCount") val todayOrderCount:Int = 0,
    @SerializedName("todayIncome") val todayIncome:Double = 0.0,
    @SerializedName("userId") val userId:Int = 0,
    @SerializedName("totalOrderCount") val totalOrderCount:Int = 0,
)
