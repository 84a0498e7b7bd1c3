package io.github.evnevan.pomelo.interceptor

import androidx.collection.ArrayMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds headers to every request. For each request the filler receives the request URL and an empty
 * map, and every entry it puts there is set as a header (replacing one of the same name).
 */
class HeaderInterceptor(
    private val filler: (String, ArrayMap<String, String>) -> Unit
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val headers = ArrayMap<String, String>()
        filler(request.url().toString(), headers)
        if (headers.isEmpty()) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder()
        for ((name, value) in headers) {
            builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}
