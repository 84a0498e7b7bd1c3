/*
 * Carries a statistics response read from JSON by Gson, with each field bound to the key in its
 * SerializedName.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

/**
 * The totals default to 0 when built in Kotlin; the nullable lists have no default and must be
 * passed, even as null.
 */
data class RespDataStatistics(
    @SerializedName("totalNumber")
    val totalNumber: Int = 0,
    @SerializedName("completeTotalNumber")
    val completeTotalNumber: Int = 0,
    @SerializedName("signAmounts")
    val signAmounts: List<UserItem>?,
    @SerializedName("closeNumbers")
    val closeNumbers: List<Int>?,
    @SerializedName("feedbackRates")
    val feedbackRates: List<UserItem>?,
    @SerializedName("workTimes")
    val workTimes: List<UserItem>?,
    @SerializedName("dates")
    val dates: List<String>?,
    @SerializedName("closeTotalNumber")
    val closeTotalNumber: Int = 0,
    @SerializedName("completeNumbers")
    val completeNumbers: List<Int>?,
    @SerializedName("theDeliveryTimes")
    val theDeliveryTimes: List<UserItem>?
)
