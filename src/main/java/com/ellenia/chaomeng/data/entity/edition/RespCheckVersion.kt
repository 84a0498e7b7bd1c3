/*
 * Holds a version-check response that Gson fills from the annotated JSON keys; only apkNo can be
 * reassigned after decoding, and only isUpdate is declared nullable.
 */
package com.ellenia.chaomeng.data.entity.edition

import com.google.gson.annotations.SerializedName

data class RespCheckVersion(
    @SerializedName("editionNo")
    val editionNo: String = "",

    @SerializedName("address")
    val address: String = "",

    @SerializedName("apkNo")
    var apkNo: String = "",

    @SerializedName("apkAddress")
    val apkAddress: String = "",

    @SerializedName("isUpdate")
    val isUpdate: String? = "",

    @SerializedName("content")
    val content: String = ""
)
