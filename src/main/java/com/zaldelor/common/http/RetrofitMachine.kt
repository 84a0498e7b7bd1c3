/*
 * Builds Retrofit instances on an OkHttp client with a 10 MiB disk cache, 20-second timeouts and a
 * chain of application interceptors. The shared instance from get builds one client in init. Its
 * interceptors add fixed headers, add common user and app fields to POST forms or GET queries,
 * sign them with an uppercase MD5 over the sorted fields, and force cached answers for GET while
 * offline. create builds a separate client on each call. There, a caller-supplied
 * ICommonInterceptor supplies extra headers and parameters, and no signing step runs. Both take
 * the base URL from the IServerSwitcher passed to the first get call.
 */
package com.zaldelor.common.http

import android.content.Context
import androidx.collection.ArrayMap
import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.architecture.anko.isNetworkConnected
import com.zaldelor.common.helper.FileManager
import com.zaldelor.common.http.adapter.StandardTaskCallAdapterFactory
import com.zaldelor.common.log.KLog
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.module.CommonModule
import com.zaldelor.common.utils.AppUtils
import io.github.evnevan.pomelo.interceptor.HeaderInterceptor
import java.math.BigInteger
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 该类作为网络请求接口创建工厂
 **/
@Deprecated(message = "Deprecated 1.5 will delete")
class RetrofitMachine private constructor(private val switcher: IServerSwitcher) {

    /**
     * Application context, used for the HTTP cache directory and for the connectivity check in the
     * cache interceptors.
     */
    private val context = CommonModule.applicationContext

    /**
     * Built once in init with the signing client and StandardTaskCallAdapterFactory; create never
     * reuses it.
     */
    val retrofit: Retrofit

    /**
     * Seconds, applied to connect, read and write timeouts. It must stay above the init block:
     * initializers run in declaration order, so init would otherwise read 0.
     */
    private val DEFAULT_TIME_OUT: Long = 20

    init {
        val builder = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)

        // 1024 * 1024 * 10 = 10,485,760 bytes of disk cache under FileManager's HTTP cache
        // directory.
        val cacheFile = Cache(FileManager.httpCacheDir(context), (1024 * 1024 * 10).toLong())

        builder.cache(cacheFile)

        // Interceptors run in the order added: headers, then signing, then the offline cache step,
        // then logging, so the debug log shows the signed request.
        builder.addInterceptor(HeaderInterceptor { _: String, maps: ArrayMap<String, String> ->
            maps["Accept"] = "application/json"
            maps["Content-Type"] = "application/x-www-form-urlencoded"
            // The token is read from SecondLevelCache on every request, so a changed token applies
            // without rebuilding the client; a missing token is sent as an empty value.
            val token = SecondLevelCache.get()["token"] as String?
            maps["token"] = token ?: ""
        })

        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()

                val requestBody = request.body()
                // Only form-encoded POST bodies and GET URLs are rewritten; any other POST body
                // and every other method pass through unchanged.
                if (request.method() == "POST" && requestBody is FormBody) {
                    // Common fields are added before the request's own fields, so the rebuilt body
                    // lists them first.
                    val formBodyBuilder = FormBody.Builder()
                    val userIdInCache = SecondLevelCache.get()["userid"] as String?
                    formBodyBuilder.add("userId", userIdInCache ?: "")
                    formBodyBuilder.add("platformType", "2")
                    formBodyBuilder.add("version", AppUtils.osVersion().toString())
                    formBodyBuilder.add("appId", SecondLevelCache.get()["appid"].toString())
                    formBodyBuilder.add("appVersion", AppUtils.versionName(CommonModule.applicationContext))

                    // TreeMap keeps keys in natural String order, which fixes the order in which
                    // the signature concatenates them.
                    val cacheMap = TreeMap<String, String>()

                    for (index in 0 until requestBody.size()) {
                        val name = requestBody.name(index)
                        val value = requestBody.value(index)
                        // name and value return decoded text, so the POST signature covers
                        // unencoded values.
                        cacheMap[name] = value
                        formBodyBuilder.add(name, value)
                    }

                    val formBody = formBodyBuilder.build()
                    // Every field goes into the map, common ones included; a repeated name keeps
                    // its later value, so a request field that repeats a common name such as
                    // userId is the one signed, while both copies stay in the body.
                    for (index in 0 until formBody.size()) {
                        val name = formBody.name(index)
                        val value = formBody.value(index)
                        cacheMap[name] = value
                    }

                    // 参数按名称排序后拼接，计算签名
                    val signBuilder = StringBuilder()
                    // The fixed literal wraps the sorted pairs: fields b=2 and a=1 give literal +
                    // "a1b2" + literal, which is hashed to 32 uppercase hex digits.
                    signBuilder.append("cmks")
                    for (item in cacheMap.entries) {
                        signBuilder.append(item.key + item.value)
                    }

                    signBuilder.append("cmks")

                    val sign = md5(signBuilder.toString()).toUpperCase()
                    // sign is added after hashing, so it is never part of its own input.
                    formBodyBuilder.add("sign", sign)

                    // post replaces the body while the URL and headers carry over.
                    request = request.newBuilder()
                        .url(request.url().toString())
                        .post(formBodyBuilder.build())
                        .build()
                } else if (request.method() == "GET") {
                    // Common values go into the URL here, and the signature is built from the
                    // resulting query rather than from a body.
                    val urlBuilder = request.url().newBuilder()
                    val userIdInCache = SecondLevelCache.get()["userid"] as String?
                    urlBuilder.addQueryParameter("userId", userIdInCache ?: "")
                    urlBuilder.addQueryParameter("platformType", "2")
                    urlBuilder.addQueryParameter("version", AppUtils.osVersion().toString())
                    urlBuilder.addQueryParameter("appId", SecondLevelCache.get()["appid"].toString())
                    urlBuilder.addQueryParameter("appVersion", AppUtils.versionName(CommonModule.applicationContext))

                    val cacheMap = TreeMap<String, String>()

                    val httpUrl = urlBuilder.build()
                    // Each name is signed once with its first value, so for ?a=1&a=2 only a=1
                    // enters the signature.
                    for (name in httpUrl.queryParameterNames()) {
                        val value = httpUrl.queryParameterValues(name).run {
                            if (isEmpty()) {
                                ""
                            } else {
                                first()
                            }
                        }
                        cacheMap[name] = value
                    }

                    // 参数按名称排序后拼接，计算签名
                    val signBuilder = StringBuilder()
                    signBuilder.append("cmks")
                    for (item in cacheMap.entries) {
                        // Unlike the POST branch, values are URL-encoded before concatenation: a
                        // value "a b" is signed as "a+b".
                        signBuilder.append(item.key + URLEncoder.encode(item.value, "UTF-8"))
                    }

                    signBuilder.append("cmks")

                    val sign = md5(signBuilder.toString()).toUpperCase()
                    // urlBuilder already holds the common parameters, so the sent URL carries them
                    // plus sign.
                    urlBuilder.addQueryParameter("sign", sign)

                    // Method and body are copied explicitly; only the URL changes.
                    request = request.newBuilder()
                        .method(request.method(), request.body())
                        .url(urlBuilder.build())
                        .build()
                }

                return chain.proceed(request)
            }
        })

        /**
         * 添加网络请求缓存支持
         */
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                // Connectivity is sampled once per call and reused for both the request and the
                // response decisions.
                val connected = context.isNetworkConnected()

                // While offline, a GET may only be answered from the cache; OkHttp then returns a
                // 504 when nothing is cached instead of using the network.
                if (connected.not() && request.method() == "GET") {
                    request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .removeHeader("Pragma")
                        .build()
                }

                var response = chain.proceed(request)
                if (connected) {
                    val cacheControl = request.cacheControl()
                    response = response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .removeHeader("Pragma")
                        .build()
                } else if (request.method() == "GET") {
                    // Four weeks in seconds: 4 * 7 * 24 * 60 * 60 = 2,419,200, used as max-stale
                    // on offline GET responses.
                    val cacheSchema = 4 * 7 * 24 * 60 * 60
                    val maxStale = cacheSchema
                    response = response.newBuilder()
                        .header(
                            "Cache-Control",
                            "public, only-if-cached, max-stale=$maxStale"
                        )
                        .removeHeader("Pragma")
                        .build()
                }

                return response
            }
        })


        // Full headers and bodies are logged through KLog only when CommonModule.Debug() returns
        // true.
        if (CommonModule.Debug()) {
            val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
                KLog.d("$it")
            })

            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            builder.addInterceptor(loggingInterceptor)
        }

        // Only the shared retrofit gets this adapter; create takes its adapter from the caller.
        val adapter = StandardTaskCallAdapterFactory.create()

        // 2.创建Retrofit的实例
        retrofit =
            Retrofit.Builder()
                .baseUrl(switcher.getServer())
                .client(builder.build())
                .addConverterFactory(EmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(adapter)
                .build()
    }

    companion object {
        private var instance: RetrofitMachine? = null

        /**
         * Lazy singleton with a double check under a class lock. The switcher is used only by the
         * call that constructs the instance; later calls return that same instance whatever
         * switcher they pass.
         */
        fun get(switcher: IServerSwitcher): RetrofitMachine {
            if (instance == null) {
                synchronized(RetrofitMachine::class.java) {
                    if (instance == null) {
                        instance = RetrofitMachine(switcher)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, left-padded to 32 characters because
     * BigInteger drops leading zero digits. A digest starting with byte 0x0a yields 31 digits and
     * gets one "0".
     */
    private fun md5(str: String): String {
        val da: String? = try {
            val algorithm = MessageDigest.getInstance("MD5")
            algorithm.update(str.toByteArray(Charsets.UTF_8))
            val data = algorithm.digest()
            val v: String = BigInteger(1, data).toString(16)
            val sb = StringBuilder()
            for (p in 0 until 32 - v.length) {
                sb.append("0")
            }
            sb.append(v).toString()
        } catch (e: Exception) {
            // Any failure is rethrown as a plain Exception carrying the cause's text, so the
            // interceptor call fails instead of sending the request.
            throw Exception("MD5加密出现错误，$e")
        }
        return da!!
    }

    /**
     * 获取SSL
     * @param context 上下文
     * @return SSLContext
     */
    private fun getSSLConfig(context: Context): SSLContext? {
        var sslContext: SSLContext?
        try {
            val cf = CertificateFactory.getInstance("X.509")
            var caInput =
                context.resources.openRawResource(RetrofitFacatory.getCertificate())
            val ca = caInput.use {
                cf.generateCertificate(it)
            }
            val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", ca)
            //TrustManager仅验证远程证书是否之前导入的证书（自签名的方法）
            val tmf: TrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(keyStore)

            sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, tmf.trustManagers, null)
        } catch (e: Exception) {
            sslContext = null
            CrashReport.postCatchedException(e)
        }
        return sslContext
    }

    /**
     * Builds a new client and Retrofit on every call, with the same cache and timeouts but no
     * signing. Headers and extra parameters come only from interceptor, and the base URL comes
     * from the singleton's switcher.
     */
    fun create(
        interceptor: ICommonInterceptor? = null,
        factory: CallAdapter.Factory? = null
    ): Retrofit {
        val builder = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)

        val cacheFile = Cache(FileManager.httpCacheDir(context), (1024 * 1024 * 10).toLong())

        builder.cache(cacheFile)

        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()

                val urlBuilder = request.url().newBuilder()

                val requestBuilder = request.newBuilder()

                // With a null interceptor, the request is rebuilt with the same URL and otherwise
                // unchanged.
                if (interceptor != null) {
                    val maps: Map<String, String>? = interceptor.addHeader()
                    if (maps != null) {
                        for (key in maps.keys) {
                            val value = maps[key]
                            try {
                                // addHeader appends rather than replaces, so a name already on the
                                // request is sent twice; a name or value OkHttp rejects throws, is
                                // reported to Bugly, and is skipped.
                                requestBuilder.addHeader(key, value)
                            } catch (e: Exception) {
                                CrashReport.postCatchedException(e)
                            }
                        }
                    }
                    when (request.method()) {
                        "POST" -> {
                            val requestBody = request.body()
                            if (requestBody is FormBody) {
                                val formBodyBuilder = FormBody.Builder()

                                for (index in 0 until requestBody.size()) {
                                    // Existing fields are copied in encoded form with addEncoded,
                                    // so their bytes are not encoded a second time.
                                    val name = requestBody.encodedName(index)
                                    val value = requestBody.encodedValue(index)
                                    run {
                                        formBodyBuilder.addEncoded(name, value)
                                    }
                                }

                                val map: Map<String, String>? = interceptor.addFormParameters()
                                if (map != null) {
                                    for (key in map.keys) {
                                        val value = map[key]
                                        try {
                                            // Extra values are URL-encoded and then added with
                                            // addEncoded, matching the encoded form of the copied
                                            // fields; a failure drops only that field.
                                            val value2 = URLEncoder.encode(value, "UTF-8")
                                            formBodyBuilder.addEncoded(key, value2)
                                        } catch (e: Exception) {
                                            CrashReport.postCatchedException(e)
                                        }
                                    }
                                }

                                // Only form bodies are replaced; any other POST body stays as it
                                // was.
                                requestBuilder.post(formBodyBuilder.build())
                            }


                        }
                        "GET" -> {
                            // GET extras go into urlBuilder, which is applied on every path when
                            // the request is rebuilt below.
                            val map: Map<String, String>? = interceptor.addQueryParameters()
                            if (map != null) {
                                for (key in map.keys) {
                                    val value = map[key]
                                    urlBuilder.addQueryParameter(key, value)
                                }
                            }
                        }
                    }
                }
                return chain.proceed(requestBuilder.url(urlBuilder.build()).build())
            }
        })

        /**
         * 添加网络请求缓存支持
         */
        builder.addInterceptor(object : Interceptor {
            // Same offline handling as the shared client: GET is forced to the cache while
            // offline, and max-stale is 2,419,200 seconds on the response.
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                val connected = context.isNetworkConnected()

                if (connected.not() && request.method() == "GET") {
                    request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .removeHeader("Pragma")
                        .build()
                }

                var response = chain.proceed(request)
                if (connected) {
                    val cacheControl = request.cacheControl()
                    response = response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .removeHeader("Pragma")
                        .build()
                } else if (request.method() == "GET") {
                    val cacheSchema = 4 * 7 * 24 * 60 * 60
                    val maxStale = cacheSchema
                    response = response.newBuilder()
                        .header(
                            "Cache-Control",
                            "public, only-if-cached, max-stale=$maxStale"
                        )
                        .removeHeader("Pragma")
                        .build()
                }

                return response
            }
        })

        if (CommonModule.Debug()) {
            val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
                KLog.d("$it")
            })

            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            builder.addInterceptor(loggingInterceptor)
        }

        // 2.创建Retrofit的实例
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(switcher.getServer())
            .client(builder.build())
            .addConverterFactory(EmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
        // Without a factory, Retrofit uses only its built-in call adapters.
        if (factory != null) {
            retrofitBuilder.addCallAdapterFactory(factory)
        }
        return retrofitBuilder.build()
    }

}
