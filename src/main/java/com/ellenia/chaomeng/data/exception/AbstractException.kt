/*
 * Base runtime exception that carries a numeric error code.
 */
package com.ellenia.chaomeng.data.exception

open class AbstractException(val code: Int, message: String) : RuntimeException(message)

//重复单号错误
const val CODE_RECHARE_ORDER_DUPLICATE_ORDER = 1033
