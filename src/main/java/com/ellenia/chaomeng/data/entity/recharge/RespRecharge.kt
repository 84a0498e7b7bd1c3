/*
 * Holds one recharge response read from JSON by Gson; keys missing from the JSON leave their
 * empty-string defaults.
 */
package com.ellenia.chaomeng.data.entity.recharge

import com.google.gson.annotations.SerializedName

data class RespRecharge(
        @SerializedName("third_order_id")
        val thirdOrderId: String = "",
        @SerializedName("codeUrl")
        val codeUrl: String = ""
)
