/*
 * Wraps a Retrofit Call so that callers chain callback setters and then start it with doIt. doIt
 * runs onStart at once and enqueues the call. On a response it first reports HTTP failures and
 * non-success business codes to HttpErrorReporter, then moves to the main thread through the
 * application context to fire onComplete and then onSuccess or onError. Transport failures go
 * through doException, which maps the throwable to an HttpCode and an optional custom code.
 * Canceled calls get no callbacks, and the stored callbacks are read only when each event fires.
 */
package com.zaldelor.common.http.adapter

import android.net.ParseException
import com.google.gson.JsonParseException
import com.zaldelor.architecture.http.DefaultConvertException2Message
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.architecture.http.HttpResponse
import com.zaldelor.common.http.HttpErrorReporter
import com.zaldelor.common.http.data.HttpStandardResponse
import com.zaldelor.common.http.data.HttpStandardResponse2
import com.zaldelor.common.module.CommonModule
import okhttp3.Request
import org.jetbrains.anko.runOnUiThread
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * @Note StandardResponse任务执行器，主要用来统一规范服务器StandardResponse返回格式的处理流程，减少
 * 开发者代码量
 *
 * 主要功能：
 *
 * 1、网络请求异常时，统一对异常进行捕获，最终转化为对用户可读的异常信息
 * 2、统一处理网络请求中每一个生命周期中的回调事件
 * 3、统一进行ui线程切换，方便开发者更新界面
 *
 * TODO 增加对HttpStandardResponse2格式的支持
 *
 */
class StandardTaskExecutor2<T>(private val call: Call<T>) {
    /**
     * 请求开始时回调
     */
    private var onStart: ((request: Request) -> Unit)? = null

    /**
     * 请求成功时回调
     */
    @JvmSynthetic
    internal var onSuccess: ((request: Request, data: T) -> Unit)? = null

    /**
     * 请求发生系统异常或业务异常时回调
     */
    @JvmSynthetic
    internal var onError: ((request: Request, httpCode: HttpCode, code: String?, msg: String?) -> Unit)? = null

    /**
     * 请求结束时回调
     */
    @JvmSynthetic
    internal var onComplete: ((request: Request) -> Unit)? = null

    /**
     * 请求开始时回调
     */
    fun onStart(callback: (request: Request) -> Unit) : StandardTaskExecutor2<T> {
        // Each setter replaces any earlier callback and returns this, so registrations can be
        // chained before doIt.
        this.onStart = callback
        return this
    }

    /**
     * 请求成功时回调
     */
    fun onSuccess(callback: (request: Request, data: T) -> Unit): StandardTaskExecutor2<T> {
        this.onSuccess = callback
        return this
    }

    /**
     * 请求发生系统异常或业务异常时回调
     */
    fun onError(callback: (request: Request, httpCode: HttpCode, code: String?, msg: String?) -> Unit): StandardTaskExecutor2<T> {
        this.onError = callback
        return this
    }

    /**
     * 请求结束时回调
     */
    fun onComplete(callback: (request: Request) -> Unit): StandardTaskExecutor2<T> {
        this.onComplete = callback
        return this
    }

    /**
     * 开始执行网络请求
     *
     * @return 请求句柄
     */
    fun doIt() : Call<T> {
        // Runs synchronously on the caller's thread, before the request is enqueued.
        onStart?.invoke(call.request())
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // A canceled call ends here with no report and no callbacks, not even onComplete.
                if (call.isCanceled) {
                    return
                }

                if (!response.isSuccessful) {
                    HttpErrorReporter.report(call, response)
                } else {
                    // For a 2xx response only the two envelope types are checked; for example,
                    // code "1009" or errcode 1009 is reported, while any other body type or a null
                    // body is not.
                    when(val body = response.body()) {
                        is HttpStandardResponse<*> -> {
                            // 业务码不是成功时上报错误信息
                            if (body.code != HttpStandardResponse.CODE_SUCCESS) {
                                HttpErrorReporter.report(call, response)
                            }
                        }

                        is HttpStandardResponse2<*> -> {
                            if (body.errcode != HttpStandardResponse2.CODE_SUCCESS) {
                                HttpErrorReporter.report(call, response)
                            }
                        }
                    }
                }

                // All listener calls are posted to the main thread, and onComplete fires before
                // the success or error callback.
                CommonModule.applicationContext.runOnUiThread {
                    onComplete?.invoke(call.request())

                    if (response.isSuccessful) {
                        when(val body = response.body()) {
                            is HttpStandardResponse<*> -> {
                                if (body.code == HttpStandardResponse.CODE_SUCCESS) {
                                    onSuccess?.invoke(call.request(), body as T)
                                } else {
                                    // A 2xx response with a failing business code still counts as
                                    // an error: its HTTP status is mapped, and the body's code and
                                    // msg are passed on.
                                    doBizErr(HttpCode.mapIntValue(response.code()), body)
                                }
                            }
                        }
                    } else {
                        // A non-2xx response carries no business code, so code is null and the
                        // message is fixed text.
                        onError?.invoke(call.request(), HttpCode.mapIntValue(response.code()), null, "服务器繁忙，请稍后再试")
                    }
                }
            }

            override fun onFailure(call: Call<T>, ex: Throwable) {
                if (call.isCanceled) {
                    return
                }

                CommonModule.applicationContext.runOnUiThread {
                    doException(call.request(), ex)
                    onComplete?.invoke(call.request())
                }
                // Reported on the callback thread, so this can run before the posted UI callbacks.
                HttpErrorReporter.report(call, null, true, ex)
            }
        })
        return call
    }

    /**
     * 执行业务异常
     *
     * @param httpCode http状态码
     * @param data 请求响应数据
     */
    @JvmSynthetic
    internal fun <T> doBizErr(httpCode: HttpCode, data: T) {
        // Only HttpStandardResponse data forwards its code and msg; any other type produces no
        // onError call.
        if (data is HttpStandardResponse<*>) {
            onError?.invoke(call.request(), httpCode, data.code, data.msg)
        }
    }

    /**
     * 执行系统异常
     *
     * @param request 网络请求
     * @param ex 异常信息
     */
    @JvmSynthetic
    internal fun doException(request: Request, ex: Throwable) {
        var code: HttpCode = HttpCode.UNKNOWN
        var customCode: String? = null

        // A parse failure means the transport worked, so it maps to STATUS_OK with the JSON parse
        // custom code. HttpException keeps its own status, UnknownHostException maps to DNS_ERROR,
        // ConnectException to NETWORK_NOT_CONNECTED, and anything else to UNKNOWN.
        code = when (ex) {
            is JsonParseException, is JSONException, is ParseException -> {
                customCode = HttpResponse.CODE_JSON_PARSE_ERR
                HttpCode.STATUS_OK
            }

            is HttpException -> HttpCode.mapIntValue(ex.code())

            is UnknownHostException, is ConnectException -> {
                var c = HttpCode.DNS_ERROR
                if (ex is ConnectException) {
                    c = HttpCode.NETWORK_NOT_CONNECTED
                }

                c
            }

            else -> HttpCode.UNKNOWN
        }

        // The message always comes from DefaultConvertException2Message, and customCode stays null
        // except for parse failures.
        onError?.invoke(request, code, customCode, DefaultConvertException2Message.create().convert2Message(ex))
    }
}
