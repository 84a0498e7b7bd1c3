/*
 * Wraps a Retrofit Call with chained callbacks, runs it asynchronously and sorts each result into
 * start, success, business failure, error, forced re-login or completion. The setters store
 * lambdas and return the executor for chaining. doIt checks connectivity, fires onStart and
 * enqueues the call; the response handler reports failures, then posts the user-facing callbacks
 * through runOnUiThread. Errors go either to the target view, when it implements OnHttpError, or
 * to the onError lambda, as chosen by useCommonErrorHanding; setting onError or onFailed turns
 * that flag off. With a target view, the call is cancelled when the view is destroyed, and a
 * cancelled call delivers nothing.
 */
package com.zaldelor.common.http.adapter

import android.content.Intent
import android.net.ParseException
import com.google.gson.JsonParseException
import com.zaldelor.architecture.anko.isNetworkConnected
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.http.DefaultConvertException2Message
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.architecture.http.HttpResponse
import com.zaldelor.architecture.http.OnHttpError
import com.zaldelor.architecture.ui.ActivityLifecycleDelegate
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.architecture.ui.BaseFragment
import com.zaldelor.architecture.ui.FragmentLifecycleDelegate
import com.zaldelor.common.http.HttpErrorReporter
import com.zaldelor.common.http.data.HttpStandardResponse
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.module.CommonModule
import java.net.ConnectException
import java.net.UnknownHostException
import okhttp3.Request
import org.json.JSONException
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Description: 标准HttpResponse请求执行器
 */
class StandardTaskExecutor<T>(private val call: Call<T>, private val targetView: BaseView?, private var useCommonErrorHanding: Boolean = true) {
    private var onStart: ((request: Request) -> Unit)? = null
    private var onSuccess: ((request: Request, response: T) -> Unit)? = null
    private var onComplete: ((request: Request) -> Unit)? = null
    /**
     * bizCode is null except for business-failure codes and JSON parse errors; this lambda also
     * receives non-standard bodies and no-network results.
     */
    private var onError: ((request: Request, code: HttpCode, bizCode: String?, message: String) -> Unit)? = null
    /**
     * Fires only for CODE_CROSS_REGIONAL, and gets the decoded body along with the request.
     */
    private var onFailed: ((data: T, request: Request, code: HttpCode, bizCode: String?, message: String) -> Unit)? = null

    /**
     * The hook is registered at construction, before doIt can enqueue. With a null view, this
     * class never cancels the call.
     */
    init {
        if (targetView != null) {
            autoCancelWhenDestroy(targetView)
        }
    }

    /**
     * 设置网络请求开始回调
     */
    fun onStart(callback: (request: Request) -> Unit): StandardTaskExecutor<T> {
        this.onStart = callback
        return this
    }

    /**
     * 设置网络请求单据逻辑成功回调
     */
    fun onSuccess(callback: (request: Request, response: T) -> Unit): StandardTaskExecutor<T> {
        this.onSuccess = callback
        return this
    }

    /**
     * 设置网络请求异常回调
     */
    fun onError(callback: (request: Request, code: HttpCode, bizCode: String?, httpMessage: String) -> Unit): StandardTaskExecutor<T> {
        this.onError = callback
        // The flag is read only when a result arrives, so the order of the setter calls does not
        // matter.
        useCommonErrorHanding = false
        return this
    }

    /**
     * 设置网络请求单据失败回调
     */
    fun onFailed(callback: (data: T, request: Request, code: HttpCode, bizCode: String?, message: String) -> Unit): StandardTaskExecutor<T> {
        this.onFailed = callback
        // Setting only onFailed still moves every other error away from the view to onError; if
        // onError is unset, those errors reach no callback.
        useCommonErrorHanding = false
        return this
    }

    /**
     * 设置网络请求完成回调
     */
    fun onComplete(callback: (request: Request) -> Unit): StandardTaskExecutor<T> {
        this.onComplete = callback
        return this
    }

    /**
     * 当Activity或Fragment销毁时自动取消请求
     */
    private fun autoCancelWhenDestroy(view: BaseView): StandardTaskExecutor<T> {
        // An activity cancels in onDestroy, while a fragment cancels in onDestroyView, so a
        // request is lost once a fragment's view is gone.
        if (view is BaseActivity) {
            view.addLifecycleDelegate(object : ActivityLifecycleDelegate {
                override fun onDestroy() {
                    call.cancel()
                }
            })
        }

        if (view is BaseFragment) {
            view.addLifecycleDelegate(object : FragmentLifecycleDelegate {
                override fun onDestroyView() {
                    super.onDestroyView()
                    call.cancel()
                }
            })
        }

        return this
    }

    /**
     * 执行请求
     */
    fun doIt() {
        // 检测网络是否连接
        if (!CommonModule.applicationContext.isNetworkConnected()) {
            // With no network, only the onError lambda is called, even when common handling is on.
            // It runs on the caller's thread, and neither onStart nor onComplete runs.
            onError?.invoke(call.request(), HttpCode.mapIntValue(-1), null, "网络连接失败，请检查网络")
            return
        }

        // 调用开始请求回调
        onStart?.invoke(call.request())

        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Cancellation by the lifecycle hooks also skips error reporting and onComplete.
                if (call.isCanceled) {
                    return
                }

                // Reporting runs before the UI dispatch. It covers non-2xx statuses and standard
                // bodies whose code is not success, but not a 2xx response with a null or
                // non-standard body.
                if (response.isSuccessful) {
                    val data = response.body()

                    if (data is HttpStandardResponse<*>) {
                        if (data.code != HttpStandardResponse.CODE_SUCCESS) {
                            HttpErrorReporter.report(call, response)
                        }
                    }
                } else {
                    // 状态码异常
                    HttpErrorReporter.report(call, response)
                }

                // Here onComplete fires before the outcome callback, whereas onFailure calls it
                // after doException.
                CommonModule.applicationContext.runOnUiThread {
                    onComplete?.invoke(call.request())

                    if (response.isSuccessful) {
                        val data = response.body()

                        if (data is HttpStandardResponse<*>) {
                            // When the body's code equals CODE_SUCCESS, onSuccess receives the
                            // same body object, typed as T.
                            if (data.code == HttpStandardResponse.CODE_SUCCESS) {
                                // 单据请求成功
                                onSuccess?.invoke(call.request(), data)
                            } else if (data.code == HttpStandardResponse.CODE_LOGOUT
                                    || data.code == HttpStandardResponse.CODE_LOGIN_INVALID
                                    || data.code == HttpStandardResponse.CODE_FREEZE_MENG_DELIVERY
                                    || data.code == HttpStandardResponse.CODE_FREEZE) {
                                // 需要登录, 去登录界面
                                CommonModule.applicationContext.toast(data.msg.toString())
                                // These four codes show the server message as a toast and open
                                // login; no error or onFailed callback is invoked.
                                toLogin()
                            }  else if (data.code == HttpStandardResponse.CODE_CROSS_REGIONAL) {
                                // 跨区报名
                                onFailed?.invoke(data, call.request(), HttpCode.mapIntValue(response.code()), null, "服务器繁忙，请稍后再试")
                            }  else {
                                // 单据请求失败
                                doBizErr(HttpCode.mapIntValue(response.code()), data)
                            }
                        } else {
                            // A 2xx response whose body is null or not an HttpStandardResponse
                            // goes to the onError lambda whatever useCommonErrorHanding says, with
                            // a fixed busy-server message.
                            onError?.invoke(
                                call.request(),
                                    HttpCode.mapIntValue(response.code()),
                                null,
                                    "服务器繁忙，请稍后再试"
                            )
                        }
                    } else {
                        // For a non-2xx status such as 500, mapIntValue(500) is passed to the
                        // view's OnHttpError when common handling is on and the view implements
                        // it; otherwise it goes to onError.
                        when {
                            useCommonErrorHanding -> (targetView as? OnHttpError)
                                    ?.onError(
                                        call.request(),
                                        HttpCode.mapIntValue(response.code()),
                                        null,
                                        "服务器繁忙，请稍后再试"
                                    )

                            else -> onError?.invoke(
                                    call.request(),
                                    HttpCode.mapIntValue(response.code()),
                                    null,
                                    "服务器繁忙，请稍后再试"
                            )
                        }
                    }
                }
            }

            override fun onFailure(call: Call<T>, ex: Throwable) {
                if (call.isCanceled) {
                    return
                }

                // The exception is turned into an error callback first and onComplete follows.
                // Reporting is posted after this, with a null response, the flag true and the
                // throwable.
                CommonModule.applicationContext.runOnUiThread {
                    doException(call.request(), ex)
                    onComplete?.invoke(call.request())
                }

                HttpErrorReporter.report(call, null, true, ex)
            }
        })
    }

    /**
     * 处理单据请求失败
     */
    private fun <T> doBizErr(httpCode: HttpCode, body: T) {
        // Bodies that are not HttpStandardResponse produce no callback. The view path passes msg
        // as it is, while the lambda path replaces a null msg with an empty string.
        if (body is HttpStandardResponse<*>) {
            when {
                useCommonErrorHanding -> (targetView as? OnHttpError)
                        ?.onError(
                                call.request(),
                                httpCode,
                                body.code,
                                body.msg
                        )

                else -> onError?.invoke(
                        call.request(),
                        httpCode,
                        body.code,
                        body.msg ?: ""
                )
            }
        }
    }

    /**
     * 处理请求异常, 并回调
     */
    private fun doException(request: Request, ex: Throwable) {

        var httpCode: HttpCode
        var bizCode: String? = null

        // JSON and parse errors map to STATUS_OK plus CODE_JSON_PARSE_ERR, because the server did
        // answer but the body could not be decoded. An HttpException keeps its own status.
        // Anything unmatched becomes UNKNOWN.
        when (ex) {
            is JsonParseException, is JSONException, is ParseException -> {
                httpCode = HttpCode.STATUS_OK
                bizCode = HttpResponse.CODE_JSON_PARSE_ERR
            }
            is retrofit2.HttpException -> {
                httpCode = HttpCode.mapIntValue(ex.code())
            }
            is UnknownHostException, is ConnectException -> {
                httpCode = HttpCode.DNS_ERROR

                // ConnectException first gets DNS_ERROR and is then overwritten, so only
                // UnknownHostException keeps DNS_ERROR.
                if (ex is ConnectException) {
                    httpCode = HttpCode.NETWORK_NOT_CONNECTED
                }
            }
            else -> {
                httpCode = HttpCode.UNKNOWN
            }
        }

        when {
            // The message comes from DefaultConvertException2Message; only the lambda path
            // replaces null with an empty string.
            useCommonErrorHanding -> (targetView as? OnHttpError)
                    ?.onError(
                            request,
                            httpCode,
                            bizCode,
                            DefaultConvertException2Message.create().convert2Message(ex)
                    )

            else -> onError?.invoke(
                    request,
                    httpCode,
                    bizCode,
                    DefaultConvertException2Message.create().convert2Message(ex) ?: ""
            )
        }
    }

    // 跳转到注册页
    private fun toRegister(msg: String) {
        val dialogIntent = Intent("com.ellenia.chaomeng.dialog_activity").apply {
            // The activity is started from the application context rather than from an Activity,
            // so FLAG_ACTIVITY_NEW_TASK is required.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("dialog_type", 0)
            putExtra("key_message", msg)
        }
        CommonModule.applicationContext.startActivity(dialogIntent)
    }

    // 跳转到登录页
    private fun toLogin() {
        // The three session keys are set to null before the whole cache is cleared, so nothing
        // from the old session remains in it when login opens.
        SecondLevelCache.get().put("token", null)
        SecondLevelCache.get().put("usercode", null)
        SecondLevelCache.get().put("userid", null)
        SecondLevelCache.get().clear()
        val intent = Intent().apply {
            action = "com.chaomeng.login"
            addCategory(Intent.CATEGORY_DEFAULT)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The second assignment ORs NEW_TASK into CLEAR_TOP instead of replacing it. NEW_TASK
            // is needed because the start comes from the application context.
            flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        CommonModule.applicationContext.startActivity(intent)
    }
}
