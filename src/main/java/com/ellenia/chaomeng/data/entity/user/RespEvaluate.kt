/*
 * Carries an evaluation response from JSON: nullable tab and content lists.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class RespEvaluate(
    @SerializedName("tab")
    val tab: List<TabItem>?,
    @SerializedName("content")
    val content: List<ContentItem>?
)
