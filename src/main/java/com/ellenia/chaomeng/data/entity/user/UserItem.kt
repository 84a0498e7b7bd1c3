package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 *
 * 描述：用户信息
 *
 */
data class UserItem(
    @SerializedName("signNumber") val signNumber:String = "",
    @SerializedName("hourNumber") val hourNumber:String = "",
    @SerializedName("praiseTotal") val praiseTotal:String = "",
    @SerializedName("minutes") val minutes:String = "",
    @SerializedName("bad") val bad:Int = 0,
    @SerializedName("percentage") val percentage:String = "",
    @SerializedName("name") val name:String = "",
    @SerializedName("userId") val userId:Int = 0
)
