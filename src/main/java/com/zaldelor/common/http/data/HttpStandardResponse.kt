/*
 * Generic response envelope holding a string business code, a message, a typed data payload and a
 * server timestamp; StandardTaskExecutor2 treats only CODE_SUCCESS as success.
 */
package com.zaldelor.common.http.data

/**
 * 标准Response格式
 */
class HttpStandardResponse<T> {
    /**
     * 响应码
     */
    var code: String? = "0"

    /**
     * 错误信息
     */
    var msg: String? = null

    /**
     * 请求数据
     */
    var data: T? = null

    /**
     * 服务器时间戳
     */
    var timestamp: Long? = null

    /**
     * The codes are vars with private setters, so other code can read them but not reassign them.
     * Note that code defaults to "0", which differs from CODE_SUCCESS "0000", so a response
     * without a code is not treated as success.
     */
    companion object {
        /**
         * 表示接口请求成功
         */
        var CODE_SUCCESS = "0000"
            private set

        /**
         * 标识登录状态失效
         */
        var CODE_LOGOUT = "1009"
            private set

        /**
         * 标识用户已被冻结
         */
        var CODE_FREEZE = "1010"
            private set

        /**
         * 标识币币冻结冻结，不能交货
         */
        var CODE_FREEZE_MENG_DELIVERY = "1038"
            private set

        /**
         * 用户不存在
         */
        var CODE_NOT_EXISTS = "1007"
            private set

        /**
         * 账号被异地登录
         */
        var CODE_LOGIN_INVALID = "1030"
            private set

        /**
         * 跨区登录
         */
        var CODE_CROSS_REGIONAL = "2009"
            private set
    }
}
