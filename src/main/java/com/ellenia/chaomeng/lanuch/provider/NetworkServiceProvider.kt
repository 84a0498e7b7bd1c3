/*
 * Supplies the app's NetworkManager service and the shared OkHttpClient behind it. Each outgoing
 * request passes through the client's interceptors in order: header, GET query signing, form POST
 * signing, then body logging, so the log shows the final signed request. Each JSON response
 * reaches the NetworkManager's response listener. The listener reads code and msg and passes them
 * to predicate. Code 0 passes; any other code throws, and the token codes also log the user out.
 * The commonCompose helpers bundle lifecycle binding and scheduling for Rx streams, and the md5
 * extension produces the signatures.
 */
package com.ellenia.chaomeng.lanuch.provider

import android.app.Application
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.common.ServerSetting
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.exception.AbstractException
import com.ellenia.chaomeng.data.exception.BizInvalidException
import com.ellenia.chaomeng.data.exception.TokenInvalidException
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.personal.PersonalModel
import com.orhanobut.logger.Logger
import com.zaldelor.common.log.KLog
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.module.CommonModule
import com.zaldelor.common.utils.AppUtils
import io.github.evnevan.android.ComponentServiceProvider
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.interceptor.HeaderInterceptor
import io.reactivex.ObservableTransformer
import java.net.URLEncoder
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

class NetworkServiceProvider: ComponentServiceProvider<NetworkManager> {

    /**
     * Built on first use with the shared OK_HTTP_CLIENT. After checking the code, the listener
     * returns the raw JSON, or an empty string when it is null.
     */
    private val networkManager: NetworkManager by lazy {
        NetworkManager.Builder(ServerSetting.url("https://api.service.example/v1.4.0/"))
            .setResponseListener { json ->
                if(json != null) {
                    // JSONObject throws JSONException when the body is not a JSON object. optInt
                    // gives 0 for a missing or non-numeric code, which predicate treats as
                    // success.
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("code")
                    val msg  = jsonObject.optString("msg")

                    // Either returns for code 0 or throws. For example, a body with code 1010 logs
                    // the user out and throws TokenInvalidException.
                    checkCode(code, msg, json)
                }
                json ?: ""
            }
            .build(OK_HTTP_CLIENT)
    }

    override val componentName: String = "NetworkService"
    override fun providerComponentServiceClass(): Class<NetworkManager> = NetworkManager::class.java
    /**
     * Ignores the application argument and returns the same lazy instance on every call.
     */
    override fun provideComponentService(application: Application): NetworkManager = networkManager

    companion object {
        /**
         * Codes 2009, 2030 and 2033 map to BizInvalidException instead of AbstractException. Only
         * 2009 carries data: the fields remain and needRemarks.
         */
        const val STATUS_CODE_CROSS_ARRIVE = 2009
        const val STATUS_CODE_WARING = 2030
        const val STATUS_CODE_CROSS_ARRIVE_MUST_INPUT_CONTENT = 2033
        /**
         * Code 1007 has no case of its own in predicate, so it ends in the else branch.
         */
        const val CODE_USER_NOT_FIND = 1007
        const val CODE_FREEZE = 1010

        //盟周转已被冻结
        const val CODE_FREEZE_MENG_DELIVERY = 1038

        /**
         * Forced to HTTP/1.1, with 15-second connect and read timeouts. LazyThreadSafetyMode.NONE
         * does no locking on first access.
         */
        val OK_HTTP_CLIENT: OkHttpClient by lazy(LazyThreadSafetyMode.NONE) {
            val okHttpClientBuild = OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)

            // Forwards each OkHttp log line to KLog.d. The level is set to BODY after the
            // interceptor is added, and that still applies because it is the same instance.
            val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                KLog.d(message)
            })

            // Puts the accept type, the content type and the user's token into the map
            // HeaderInterceptor passes in. The token is read from UserRepository each time this
            // lambda runs.
            okHttpClientBuild.addInterceptor(HeaderInterceptor { _, uriQueryMap ->
                uriQueryMap["Accept"] = "application/json"
                uriQueryMap["Content-Type"] = "application/x-www-form-urlencoded"
                uriQueryMap["token"] = UserRepository.getInstance().getToken()

            })

            // Signs GET requests. It adds the common parameters, sorts all parameters by name,
            // joins them between two copies of the salt, and appends the uppercase MD5 as sign.
            // Other methods pass through unchanged.
            okHttpClientBuild.addInterceptor { chain ->
                var request = chain.request()
                if (request.method() == "GET") {
                    val urlBuilder = request.url().newBuilder()
                    val userId = UserRepository.getInstance().getUserId()
                    // addQueryParameter appends even when the name already exists, so a caller's
                    // userId stays and a second one follows it.
                    urlBuilder.addQueryParameter("userId", userId)
                    urlBuilder.addQueryParameter("platformType", "2")
                    urlBuilder.addQueryParameter("version", AppUtils.osVersion().toString())
                    urlBuilder.addQueryParameter("appId", SecondLevelCache.get().get("appid").toString())
                    urlBuilder.addQueryParameter("appVersion", AppUtils.versionName(CommonModule.applicationContext))
                    val treeMap = TreeMap<String, String>()
                    val oldHttpUrl = urlBuilder.build()
                    // TreeMap sorts names case-sensitively, so uppercase names come first. For a
                    // duplicated name, only the earlier value is signed, so caller values win over
                    // the common ones added after them.
                    for (key in oldHttpUrl.queryParameterNames()) {
                        val strings = oldHttpUrl.queryParameterValues(key)

                        val value = if (strings.isEmpty()) "" else strings.first()
                        treeMap[key] = value

                    }

                    val builder = StringBuilder()
                    builder.append("YOUR_SIGN_SALT")

                    // Values are URL-encoded before joining. For example, a=1 and b="x y"
                    // contribute "a1bx+y" between the salts, because URLEncoder turns a space into
                    // +.
                    for ((key, value) in treeMap.entries) {
                        builder.append(key + URLEncoder.encode(value, "UTF-8"))
                    }
                    builder.append("YOUR_SIGN_SALT")
                    Logger.d(builder.toString())

                    //生成sign散列值
                    var sign = builder.toString().md5().toUpperCase()
                    // sign is added after hashing, so it is not part of the signed string. The
                    // request keeps its method and body and gets the new URL.
                    urlBuilder.addQueryParameter("sign", sign)
                    request = request.newBuilder().method(request.method(), request.body())
                        .url(urlBuilder.build())
                        .build()
                }
                chain.proceed(request)
            }

            // Signs form POSTs by rebuilding the body: common parameters first, then every
            // original field, then sign. Other body types and other methods pass through
            // unchanged.
            okHttpClientBuild.addInterceptor { chain ->
                var request: Request = chain.request()
                val mBody: RequestBody? = request.body()
                if (request.method() == "POST" && mBody is FormBody) {
                    val formBuilder = FormBody.Builder()
                    val userId = UserRepository.getInstance().getUserId()
                    formBuilder.add("userId", userId)
                    formBuilder.add("platformType", "2")
                    formBuilder.add("version", AppUtils.osVersion().toString())
                    formBuilder.add("appId", SecondLevelCache.get().get("appid").toString())
                    formBuilder.add("appVersion", AppUtils.versionName(CommonModule.applicationContext))
                    val treeMap = TreeMap<String, String>()
                    for (i in 0 until mBody.size()) {
                        val name = mBody.name(i)
                        val value = mBody.value(i)
                        treeMap[name] = value
                        formBuilder.add(name, value)
                    }

                    val mNewFormBody = formBuilder.build()
                    // Re-reading the built body adds the common parameters to the map. For a name
                    // present twice, the later original value overwrites the common one. FormBody
                    // returns decoded text, and values here are joined without URL-encoding.
                    for (i in 0 until mNewFormBody.size()) {
                        treeMap[mNewFormBody.name(i)] = mNewFormBody.value(i)
                    }


                    val sbBuilder = StringBuilder()
                    sbBuilder.append("YOUR_SIGN_SALT")
                    for ((key, value) in treeMap.entries) {
                        sbBuilder.append(key + value)
                    }
                    sbBuilder.append("YOUR_SIGN_SALT")

                    Logger.d(sbBuilder.toString())
                    val sign = sbBuilder.toString().md5().toUpperCase()

                    // The same builder still holds all earlier fields, so the final body lists the
                    // common fields, the original fields, then sign.
                    formBuilder.add("sign", sign)

                    request = request.newBuilder().url(request.url().toString()).post(formBuilder.build()).build()
                }
                chain.proceed(request)
            }

            // Added last, so it logs the request after the header and signing interceptors have
            // changed it.
            okHttpClientBuild.addInterceptor(loggingInterceptor)
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            okHttpClientBuild.build()
        }

        @JvmStatic
        private fun checkCode(code: Int, msg: String, json: String?) {
            // Wraps only code and msg, leaving data null, with toasts off. json is passed along so
            // that code 2009 can read its data fields.
            val response = BaseResponse<Any?>(code, msg, null)
            predicate(response, false, json)
        }

        @JvmStatic
        private fun <T: Any?> predicate(it: T, allowToast: Boolean, json: String? = null): Boolean {
            // The argument must be a BaseResponse, or the cast throws ClassCastException. Returns
            // true only for code 0; every other code throws, so false is never returned.
            val response = it as BaseResponse<*>
            when (response.code) {
                0 -> return true
                // Codes 1030, 1038, 1009 and 1010 log out through PersonalModel with the global
                // context, then throw TokenInvalidException. The msg toast shows only when
                // allowToast is true.
                1030, CODE_FREEZE_MENG_DELIVERY, 1009, CODE_FREEZE -> {
                    if (allowToast) {
                        ToastUtil.S(response.msg)
                    }
                    PersonalModel.logout(Fast4Android.getCONTEXT())
                    throw TokenInvalidException(response.code, response.msg)
                }

                STATUS_CODE_CROSS_ARRIVE->{
                    // optInt gives 0 for a missing field, so data {"remain":3} yields remain 3 and
                    // needRemarks 0. Without json, the exception gets an empty map.
                    val data = if (json != null) {
                        val jo = JSONObject(json).optJSONObject("data")
                        mutableMapOf<String, Any>(
                            "remain" to jo.optInt("remain"),
                            "needRemarks" to jo.optInt("needRemarks")
                        )
                    } else {
                        mutableMapOf<String, Any>()
                    }
                    throw BizInvalidException(response.code, response.msg,data)
                }
                STATUS_CODE_WARING-> {
                    throw BizInvalidException(response.code, response.msg,null)
                }
                STATUS_CODE_CROSS_ARRIVE_MUST_INPUT_CONTENT->{
                    throw BizInvalidException(response.code, response.msg,null)
                }
                else -> {
                    if (allowToast) {
                        ToastUtil.S(response.msg)
                    }
                    throw AbstractException(response.code, response.msg)
                }
            }
        }

        /**
         * Applies the owner's lifecycle transformer first and the shared scheduler transformer
         * second. The three overloads differ only in the owner type.
         */
        @JvmStatic
        fun <T : Any> commonCompose(lifecycleOwner: AbstractFragment<out ViewDataBinding>, allowToast: Boolean = true): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                return@ObservableTransformer upstream
                    .compose(lifecycleOwner.observableBindLifecycleWithSwitchSchedule())
                    .compose(RxTransUtil.rxObservableScheduler())
            }
        }

        @JvmStatic
        fun <T : Any> commonCompose(lifecycleOwner: AbstractActivity<out ViewDataBinding>, allowToast: Boolean = true): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                return@ObservableTransformer upstream
                    .compose(lifecycleOwner.observableBindLifecycleWithSwitchSchedule())
                    .compose(RxTransUtil.rxObservableScheduler())
            }
        }

        @JvmStatic
        fun <T : Any> commonCompose(lifecycleOwner: LifeCycleViewModule, allowToast: Boolean = true): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                return@ObservableTransformer upstream
                    .compose(lifecycleOwner.observableBindLifecycleWithSwitchSchedule())
                    .compose(RxTransUtil.rxObservableScheduler())
            }
        }
    }
}

/**
 * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, which the interceptors
 * uppercase. Any failure is rethrown as a plain Exception whose message includes the cause.
 */
fun String.md5(): String {
	try {
		val digest = java.security.MessageDigest.getInstance("MD5")
		digest.update(this.toByteArray())
		val messageDigest = digest.digest()
		// Create Hex String
		val hexString = StringBuilder()
		// toString(16) drops leading zeros, so the loop pads the result back to 32. A digest
		// starting with byte 0x0f gives 31 digits, and one 0 is prepended.
		val md5Str = java.math.BigInteger(1, messageDigest).toString(16)
		for (i in 0 until 32 - md5Str.length) {
			hexString.append("0")
		}
		hexString.append(md5Str)
		return hexString.toString()
	} catch (e: Exception) {
		throw java.lang.Exception("MD5加密出现错误，" + e.toString())
	}

}
