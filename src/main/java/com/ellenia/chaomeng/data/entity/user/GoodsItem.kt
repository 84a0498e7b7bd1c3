/*
 * Describes one goods line read from JSON by Gson. The money field is a Double but num is kept as
 * a String, so counting with num needs parsing first.
 */
package com.ellenia.chaomeng.data.entity.user

import com.google.gson.annotations.SerializedName

data class GoodsItem(
        @SerializedName("money")
        val money: Double = 0.0,
        @SerializedName("orderId")
        val orderId: Int = 0,
        @SerializedName("createTime")
        val createTime: Long = 0L,
        @SerializedName("num")
        val num: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("updateTime")
        val updateTime: Long = 0L,
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("spec")
        val spec: String = ""
)
