/*
 * Reports a failed HTTP call to Bugly's CrashReport as a caught HttpAPIErrorException whose
 * message carries the URL, the request body and either the response body or an error message. The
 * Call/Response overload builds those strings from Retrofit and OkHttp objects, then passes them
 * to the string overload. It reads the request body only when it looks like text, and serialises
 * the response body with one shared Gson instance.
 */
package com.zaldelor.common.http

import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.common.http.service.HttpAPIErrorException

import java.io.EOFException
import java.nio.charset.Charset

import okio.Buffer

import retrofit2.Call
import retrofit2.Response

class HttpErrorReporter {

    companion object {

        private val UTF8 = Charset.forName("UTF-8")

        private val mGson = Gson()

        fun report(url: String, queryStr: String, result: String) {
            CrashReport.postCatchedException(HttpAPIErrorException("url = $url, query string = $queryStr, result = $result"));
        }

        /**
         * When isException is true, the response body is ignored and the exception message is
         * reported instead.
         */
        fun report(call: Call<*>, response: Response<*>?, isException: Boolean = false, exception: Throwable? = null) {
            val url = call.request().url().toString()
            val queryString = StringBuilder("")

            val body = response?.raw()?.request()?.body()

            if(body != null) {
                val buffer = Buffer()
                body.writeTo(buffer)

                // If the content type names no charset, UTF-8 is used.
                var charset = UTF8
                val contentType = body.contentType()

                if(contentType != null) {
                    charset = contentType.charset(UTF8)
                }

                // A binary request body leaves the query string empty instead of adding unreadable
                // bytes to the report.
                if(isPlaintext(buffer)) {
                    queryString.append(buffer.readString(charset))
                }
            }

            if(!isException) {
                val result = StringBuilder()
                if(response?.body() != null) {
                    result.append(mGson.toJson(response.body()))
                }

                report(url, queryString.toString(), result.toString())
            } else {
                // A null exception is reported as the text "null", because Kotlin's toString on a
                // null value gives that string.
                report(url, queryString.toString(), exception?.message.toString())
            }
        }

        // Inspects up to the first 16 code points of the body to decide whether it is readable text.
        private fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                // The copy leaves the original buffer unread, so readString can still use it; for
                // example, a 10-byte body copies all 10 bytes, and a 500-byte body copies 64.
                val byteCount = if (buffer.size() < 64) buffer.size() else 64L
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    // Tabs and newlines pass because they count as whitespace, while a NUL
                    // character makes the body count as non-text.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false // Truncated UTF-8 sequence.
            }
        }
    }
}
