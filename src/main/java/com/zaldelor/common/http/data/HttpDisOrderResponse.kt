/*
 * Models the offline server's response as a nullable error code and message, with integer code
 * constants kept in the companion object.
 */
package com.zaldelor.common.http.data

/**
 * 线下服务器标准Response格式
 */
open class HttpDisOrderResponse {
    /**
     * 响应码
     */
    var errcode: String? = null

    /**
     * 错误信息
     */
    var msg: String? = null

    companion object {
        /**
         * 表示接口请求成功
         */
        val CODE_SUCCESS = 0

        /**
         * 标识请求失败
         */
        var CODE_LOGOUT = 10002
            private set
    }
}
