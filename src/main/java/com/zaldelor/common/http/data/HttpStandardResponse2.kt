/*
 * Envelope for server-pushed data, holding an integer errcode, a message and a typed payload;
 * StandardTaskExecutor2 reports any errcode other than CODE_SUCCESS, including null.
 */
package com.zaldelor.common.http.data

/**
 * 标准Response格式，规范服务端推送数据格式
 */
class HttpStandardResponse2<T> {
    /**
     * 响应码
     */
    var errcode: Int? = null

    /**
     * 错误信息
     */
    var msg: String? = null

    /**
     * 请求数据
     */
    var data: T? = null


    /**
     * CODE_CREATED and CODE_SUCCESS share the value 0, so errcode alone cannot tell them apart.
     */
    companion object {
        /**
         * 用户已创建
         */
        val CODE_CREATED = 0

        /**
         * 表示接口请求成功
         */
        val CODE_SUCCESS = 0

        /**
         * 未创建用户
         */
        var CODE_UNCREATE = 2
            private set

        /**
         * 需要传递sub data数据
         */
        var CODE_SUBDATA = 3
            private set

        /**
         * 标识登录状态失效
         */
        var CODE_LOGOUT = 1009
            private set
    }
}
