/*
 * Checks PostParamsInterceptor with an OkHttp client whose second interceptor records the outgoing
 * request in sent and answers 200 itself, so nothing reaches the network. A form POST must get the
 * listener's extra parameter appended, encoded once; a JSON body must pass unchanged though the
 * listener is still called.
 */
package com.ellenia.chaomeng.module.common

import com.ellenia.chaomeng.R
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PostParamsInterceptorTest {

    /**
     * The request as it leaves PostParamsInterceptor, set by the answering interceptor on each
     * call.
     */
    private var sent: Request? = null

    private fun client(interceptor: Interceptor) = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()
        }
        .build()

    /**
     * Serialises the body into a buffer and reads it back as UTF-8; throws for a request with no
     * body.
     */
    private fun bodyOf(request: Request) = Buffer().also { request.body()!!.writeTo(it) }.readUtf8()

    @Test
    fun formPostGetsTheListenersParametersEncodedOnce() {
        // The listener gets the URL as a string and a mutable map; here it adds "A B&" plus the
        // last path segment.
        val interceptor = PostParamsInterceptor { url, map ->
            map["sign"] = "A B&" + url.substringAfterLast('/')
        }
        val form = FormBody.Builder().add("name", "王 五").build()
        client(interceptor).newCall(Request.Builder().url("http://127.0.0.1/v1/login").post(form).build()).execute()

        // The original field keeps FormBody's encoding (space as %20), while the added "A B&login"
        // shows as A+B%26login, with no second pass turning % into %25.
        assertEquals("name=%E7%8E%8B%20%E4%BA%94&sign=A+B%26login", bodyOf(sent!!))
        // the app's resources are loaded beside its code
        assertNotEquals("", RuntimeEnvironment.getApplication().getString(R.string.app_name))
    }

    @Test
    fun otherBodiesPassUnchanged() {
        var called = false
        val json = RequestBody.create(MediaType.parse("application/json"), "{}")
        client(PostParamsInterceptor { _, map -> called = true; map["sign"] = "x" })
            .newCall(Request.Builder().url("http://127.0.0.1/v1/x").post(json).build()).execute()

        assertEquals("{}", bodyOf(sent!!))
        // The listener runs for a JSON body too, but its sign never enters the body.
        assertEquals(true, called)
    }
}
