/*
 * Pairs a creation time with the text under the other_reason JSON key.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class ContentItem(
        @SerializedName("createTime")
        val createTime: Long = 0L,
        @SerializedName("other_reason")
        val otherReason: String = ""
)
