package io.github.evnevan.pomelo

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds one Retrofit instance and the services created from it. Services return RxJava2 types and
 * parse their bodies with Gson.
 */
class NetworkManager private constructor(private val retrofit: Retrofit) {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Creates the service once and hands out the same instance afterwards. */
    fun <T : Any> getService(service: Class<T>): T {
        val created = services.getOrPut(service) { retrofit.create(service) }
        return service.cast(created)!!
    }

    class Builder(private val baseUrl: String) {

        private var responseListener: ((String?) -> String)? = null

        /**
         * The listener receives every raw response body before it is parsed and returns the body to
         * parse. An exception it throws reaches the subscriber's onError.
         */
        fun setResponseListener(listener: (String?) -> String): Builder {
            responseListener = listener
            return this
        }

        fun build(client: OkHttpClient): NetworkManager {
            val gson = GsonConverterFactory.create()
            val listener = responseListener
            val converter = if (listener == null) gson else ResponseListenerConverterFactory(listener, gson)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(converter)
                // Synchronous calls: the caller's subscribeOn decides the thread.
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            return NetworkManager(retrofit)
        }
    }

    /**
     * Reads the body as text, passes it through the listener and parses what the listener returns.
     * Running in the converter (not in an interceptor) makes a thrown business exception arrive as
     * an ordinary call failure.
     */
    private class ResponseListenerConverterFactory(
        private val listener: (String?) -> String,
        private val delegate: Converter.Factory
    ) : Converter.Factory() {

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            val next = delegate.responseBodyConverter(type, annotations, retrofit) ?: return null
            return Converter<ResponseBody, Any?> { body ->
                val contentType = body.contentType()
                val raw = body.use { it.string() }
                val json = listener(raw)
                next.convert(ResponseBody.create(contentType, json))
            }
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}
