package com.ellenia.chaomeng.data.entity.notice

import com.google.gson.annotations.SerializedName

/**
 * 站内消息列表: the unread counts per notice type and one page of notices.
 */
data class RespNotice(
        @SerializedName("countAll") val countAll: Int = 0,   //全部未读数
        @SerializedName("countSys") val countSys: Int = 0,   //系统公告未读数
        @SerializedName("countIm") val countIm: Int = 0,     //重要公告未读数
        @SerializedName("countAct") val countAct: Int = 0,   //活动公告未读数
        @SerializedName("list") val list: List<ListItem>? = null
)
