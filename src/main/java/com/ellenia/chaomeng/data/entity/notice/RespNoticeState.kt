package com.ellenia.chaomeng.data.entity.notice

import com.google.gson.annotations.SerializedName

/**
 * 推送设置: 1 means on for both.
 */
data class RespNoticeState(
        @SerializedName("state") val state: Int = 0,       //订单推送
        @SerializedName("dispatch") val dispatch: Int = 0  //自动派单
)
