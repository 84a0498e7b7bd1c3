/*
 * Maps network and parsing failures to user-facing messages. Parse errors are checked first, then
 * HTTP status, then connection failures, and any other throwable gets the busy-server message;
 * instances come only from create().
 */
package com.zaldelor.architecture.http

import android.net.ParseException
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

class DefaultConvertException2Message private constructor() : AbsConvertException2Message() {

    override fun convert2Message(ex: Throwable): String? {
        var message: String? = null

        if (ex is JsonParseException
                || ex is JSONException
                || ex is ParseException) {
            message =  "数据解析异常"
        } else if(ex is HttpException) {
            val httpException = ex
            val httpCode = httpException.code()
            // Authorisation statuses put the numeric status code into the message.
            if (httpCode == HttpCode.UNAUTHORIZED.intValue() || httpCode == HttpCode.FORBIDDEN.intValue()) {
                message = "未授权或禁止访问: ${httpException.code()}"
            } else if (httpCode == HttpCode.NOT_FOUND.intValue() ||
                    httpCode == HttpCode.REQUEST_TIMEOUT.intValue() ||
                    httpCode == HttpCode.GATEWAY_TIMEOUT.intValue() ||
                    httpCode == HttpCode.INTERNAL_SERVER_ERROR.intValue() ||
                    httpCode == HttpCode.BAD_GATEWAY.intValue() ||
                    httpCode == HttpCode.SERVICE_UNAVAILABLE.intValue()) {
                message = "服务器繁忙，请稍后再试"
            }
        } else if (ex is UnknownHostException || ex is ConnectException) {
            message = "网络连接失败，请检查当前网络配置"
        } else {
            message = "服务器繁忙，请稍后再试"
        }
        // Null only for an HttpException whose status is in neither list above.
        return message
    }

    companion object {

        /**
         * The only way to get an instance, since the constructor is private; each call builds a
         * new one.
         */
        fun create(): AbsConvertException2Message {
            return DefaultConvertException2Message()
        }

    }

}
