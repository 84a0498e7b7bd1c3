/*
 * Response envelope whose code or errcode, data and resultMsg DataParseInterceptor reads. The
 * companion codes are readable anywhere but can be set only inside the companion.
 */
package com.zaldelor.architecture.http

class HttpResponse<T> {

    var code: String? = null
    var data: T? = null
    var errcode: String? = null
    var errorInfo: String? = null
    var rows: T? = null

    var access_token = ""
    var resultMsg = ""
    var msg = ""
    var path = ""

    companion object {
        /**
         * When errcode equals this value, DataParseInterceptor reports code instead of errcode.
         */
        var CODE_DEFAULT = "-1"
            private set
        var CODE_SUCCESS = "0"
            private set
        var CODE_JSON_PARSE_ERR = "-2"
            private set
        var CODE_SESSION_EXPIRED = "9998"
            private set
        var CODE_ACCOUNT_EXCEPTION = "7777"
            private set
    }

}
