/*
 * String helpers that check the password format, format millisecond timestamps and give
 * two-decimal money text.
 */
package com.ellenia.chaomeng.expansion

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

/**
 * 6-13位数字和字母组成
 */
fun String.checkLoginPwd(): Boolean {
    val pattern = "^[a-zA-Z0-9]{6,13}$"
    // The pattern is anchored, so find() must match the whole string: "abc123" passes, but "abc12"
    // and "abc_123" fail.
    return Pattern.compile(pattern).matcher(this).find()
}

fun String.timeStamp2Date(format: String): String {

    if (length > 0) {
        val sdf = SimpleDateFormat(if (format.isEmpty()) "yyyy-MM-dd HH:mm" else format)
        // The text is read as epoch milliseconds, and input that is not numeric throws an
        // exception.
        return sdf.format(Date(toLong()))
    }
    return ""
}


/**
 * 价格 通用样式
 * @priceStr es: 12.2222222
 */
fun String?.toMoney(): String {
    // "12.2222222" gives "12.22".
    return String.format("%.2f", this?.toFloat())
}
