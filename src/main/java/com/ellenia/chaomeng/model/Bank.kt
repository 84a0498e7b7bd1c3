/*
 * Bank record with a nullable id and name; bankArray lists seven bank names in a fixed order.
 */
package com.ellenia.chaomeng.model

data class Bank(
        var id: String? = null,
        var bankName: String? = null
) {
    companion object {
        val bankArray = arrayOf("工商银行", "建设银行", "中国银行", "农业银行", "招商银行", "中信银行", "民生银行")
    }
}
