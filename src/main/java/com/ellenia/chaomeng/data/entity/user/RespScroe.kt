/*
 * Carries positive, negative and appeal counts from a JSON response; each defaults to 0 when built
 * in Kotlin.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class RespScroe(
    @SerializedName("positiveCount")
    val positiveCount: Int = 0,
    @SerializedName("negativeCount")
    val negativeCount: Int = 0,
    @SerializedName("appealCount")
    val appealCount: Int = 0
)
