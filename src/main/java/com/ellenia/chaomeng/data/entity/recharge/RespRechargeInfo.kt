/*
 * Maps one recharge record from JSON. SerializedName fixes each JSON key, so properties such as
 * createtime, updatetime and userid can be renamed in Kotlin without changing which key is read.
 */
package com.ellenia.chaomeng.data.entity.recharge

import com.google.gson.annotations.SerializedName

data class RespRechargeInfo(
        @SerializedName("createTime")
        val createtime: Long = 0L,
        @SerializedName("orderno")
        val orderno: String = "",
        @SerializedName("money")
        val money: Int = 0,
        @SerializedName("id")
        val id: String = "",
        @SerializedName("state")
        val state: Int = 0,
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("updateTime")
        val updatetime: Long = 0L,
        @SerializedName("userId")
        val userid: Int = 0
)
