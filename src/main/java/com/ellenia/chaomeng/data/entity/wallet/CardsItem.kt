/*
 * Gson model of one bank card in a wallet reply; every field has a default, so a missing JSON key
 * keeps its default.
 */
package com.ellenia.chaomeng.data.entity.wallet

import com.google.gson.annotations.SerializedName

data class CardsItem(
    @SerializedName("createTime")
    val createtime: Long = 0,//开户时间
    @SerializedName("cardname")
    val cardname: String = "",//开户名称
    @SerializedName("id")
    val id: Int = 0,//ID
    @SerializedName("updateTime")
    val updatetime: String = "",//更新时间
    @SerializedName("cardno")
    val cardno: String = "",//卡号
    @SerializedName("userId")
    val userid: Int = 0//用户ID
)
