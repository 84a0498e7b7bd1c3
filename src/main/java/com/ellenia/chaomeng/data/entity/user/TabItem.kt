/*
 * A tab label with a count; number is var, so it can change after parsing.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class TabItem(
    @SerializedName("number") var  number: Int = 0, //数量
    @SerializedName("reason") val reason: String = "" //标签
)
