package com.ellenia.chaomeng.data.entity.notice

import com.google.gson.annotations.SerializedName

/**
 * One notice of the list. type "1" marks it unread; it is a var because the list flips it to "0"
 * once the notice is opened. As a data class, equals compares every field, which the list diff
 * relies on.
 */
data class ListItem(
        @SerializedName("id") val id: Long = 0,
        @SerializedName("title") val title: String = "",
        @SerializedName("content") val content: String = "",
        @SerializedName("createTime") val createTime: Long = 0,   //创建时间, epoch milliseconds
        @SerializedName("type") var type: String = ""
)
