package com.ellenia.chaomeng.data.entity.delivery

import com.google.gson.annotations.SerializedName

/**
 * 配送用户信息
 * @property userId String
 * @property idName String
 * @property toDayOrderCount String 今日成单
 * @property totalOrder String 累计成单
 * @property phone String
 */
data class DeliveryUserInfo(
    @SerializedName("userId") val userId: String = "",
    @SerializedName("idName") val idName: String = "",
    @SerializedName("toDayOrderCount") val toDayOrderCount: String = "",
    @SerializedName("totalOrder") val totalOrder: String = "",
    @SerializedName("phone") val phone: String = ""
)
