/*
 * An OkHttp interceptor that lets a callback add form fields to requests. For each request, the
 * listener gets the full URL and an empty map to fill. A FormBody request is rebuilt as a POST
 * with its original fields plus the map entries. Any other request proceeds unchanged, and its map
 * entries are dropped.
 */
package com.ellenia.chaomeng.module.common

import androidx.collection.ArrayMap

import java.io.IOException
import java.net.URLEncoder

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class PostParamsInterceptor(val listener: (String, ArrayMap<String, String>) -> Unit) :
    Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val map =
            ArrayMap<String, String>()
        val url = request.url().uri().toString()

        val body = request.body()
        listener.invoke(url, map)
        if (body is FormBody) {
            val builder = FormBody.Builder()
            for (i in 0 until body.size()) {
                builder.addEncoded(body.encodedName(i), body.encodedValue(i))
            }
            for (entry in map.entries) {
                // The original fields are already encoded and are copied as they are. New values
                // are URL-encoded as UTF-8 first, so "x y" is sent as "x+y".
                builder.addEncoded(entry.key, URLEncoder.encode(entry.value, "UTF-8"))
            }

            val response = chain.proceed(
                request.newBuilder()
                    .url(request.url().toString())
                    .post(builder.build())
                    .build()
            )
            return response
        }

        return chain.proceed(request)

    }
}
