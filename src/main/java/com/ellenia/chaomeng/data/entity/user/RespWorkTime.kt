/*
 * Pairs the accumulated online hours with an optional list of work periods.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class RespWorkTime(
    @SerializedName("totalHours")
    val totalHours: String,     //累计在线时长
    @SerializedName("workData")
    val workData: List<OnlineTime>? = null //上班时间段
)
