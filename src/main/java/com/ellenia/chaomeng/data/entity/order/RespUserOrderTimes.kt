/*
 * Holds the user's remaining order-transfer and grab counts and grab countdown, all as strings.
 */
package com.ellenia.chaomeng.data.entity.order

data class RespUserOrderTimes(
    val changeOrderTimes: String = "", // 剩余转单次数
    val orderPoolTimes: String = "", // 剩餘搶單次數
    val orderPoolCountdown: String = "" // 剩餘搶單時間
)
