/*
 * Gson model of the wallet reply: the bank cards, the balance and the deposit frozen for
 * withdrawal.
 */
package com.ellenia.chaomeng.data.entity.wallet

import com.google.gson.annotations.SerializedName

data class RespWalletInfo(
    @SerializedName("cards")
    val cards: List<CardsItem>?,
    @SerializedName("balance")
    val balance: Double = 0.0,//余额
    @SerializedName("deposit")
    val deposit: Double = 0.0//提现冻结
)
