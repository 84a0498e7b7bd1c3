/*
 * Carries one user's real-name review data, decoded by Gson: identity and health card numbers,
 * image links and statuses, validity days, birthday, gender, city and reviewer.
 */
package com.ellenia.chaomeng.data.entity.examine

import com.google.gson.annotations.SerializedName

/**
 * Some properties are named differently from their keys: healthCardUrl1 and healthCardUrl2 map to
 * the positive and hand-held URLs, and idCardUrl1 to idCardUrl3 map to positive, negative and
 * hand-held; renaming a property keeps decoding working, but editing an annotation string does
 * not.
 */
data class RespRealNameComplete(
    @SerializedName("birthday")
    val birthday: String = "",

    @SerializedName("gender")
    val gender: String = "",

    @SerializedName("healthCardNo")
    val healthCardNo: String = "",

    @SerializedName("issueTime")
    val issueTime: String = "",

    @SerializedName("healthCardUrl1")
    val healthCardPositiveUrl: String = "",

    @SerializedName("healthCardUrl2")
    val healthCardHandHeldOnUrl: String = "",

    @SerializedName("healthCardStatus")
    val healthCardStatus: String = "",

    @SerializedName("reviewer")
    val reviewer: String = "",

    @SerializedName("userId")
    val userId: Int = 0,

    @SerializedName("idName")
    val idName: String = "",

    @SerializedName("cityName")
    val cityName: String = "",

    @SerializedName("validStartDay")
    val validStartDay: String = "",

    @SerializedName("idCardUrl1")
    val idCardPositiveUrl: String = "",

    @SerializedName("idCardUrl2")
    val idCardNegativeUrl: String = "",

    @SerializedName("idCardUrl3")
    val idCardHandHeldOnUrl: String = "",

    @SerializedName("idCardStatus")
    val idCardStatus: String = "",

    @SerializedName("validEndDay")
    val validEndDay: String = ""
)
