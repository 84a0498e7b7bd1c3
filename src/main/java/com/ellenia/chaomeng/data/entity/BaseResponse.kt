package com.ellenia.chaomeng.data.entity

/**
 * @property code Int
 * @property msg String
 * @property data T
 */
data class BaseResponse<out T>(
    val code: Int, val msg: String, val data: T
)
