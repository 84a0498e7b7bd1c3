/*
 * Reports each unsuccessful HTTP response to Bugly and the log and returns it unchanged. The
 * request runs down the chain first, then its form fields are collected, and a status outside 2xx
 * becomes a posted APIErrorException.
 */
package com.zaldelor.common.http

import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.common.log.KLog
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders

class APIErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        var query = ""

        (request.body() as? FormBody)?.let {
            // Only form bodies are captured; names and values stay URL-encoded and every pair ends
            // with "&", e.g. "a = 1&b = 2&".
            for (i in 0 until it.size()) {
                query += it.encodedName(i) + " = " + it.encodedValue(i) + "&"
            }
        }

        if (!response.isSuccessful) {
            val error = APIErrorException(request.url().toString(), request.method(), query, response.code().toString(), if (HttpHeaders.hasBody(response)) response.networkResponse()?.toString() else null)
            CrashReport.postCatchedException(error)
            KLog.e(error.toString())
        }

        return response
    }
}
