/*
 * Tells Retrofit how to adapt interface methods that return StandardTask. Other return types are
 * declined. The task's type argument must be a parameterized HttpStandardResponse or
 * HttpStandardResponse2, and that full wrapper type becomes the adapter's response type.
 */
package com.zaldelor.common.http.adapter

import com.zaldelor.common.http.data.HttpStandardResponse
import com.zaldelor.common.http.data.HttpStandardResponse2

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

class StandardTaskCallAdapterFactory : CallAdapter.Factory() {

    companion object {
        fun create(): StandardTaskCallAdapterFactory {
            return StandardTaskCallAdapterFactory()
        }
    }

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory.
        if (getRawType(returnType) != StandardTask::class.java) {
            return null
        }

        // A raw StandardTask has no type argument to read.
        if (returnType !is ParameterizedType) {
            throw IllegalStateException("Return type must be parameterized"
                    + " as Task<Foo> or Task<? extends Foo>")
        }

        // For StandardTask<? extends X>, this yields X.
        val responseType: Type = getParameterUpperBound(0, returnType)

        // StandardTask<HttpStandardResponse<User>> passes; StandardTask<String> throws here
        // because String has no type arguments.
        val standardType = responseType as? ParameterizedType ?: throw IllegalStateException("Response must be parameterized as HttpStandardResponse*<Foo> or HttpStandardResponse*<? extends Foo>")

        if (getRawType(standardType) != HttpStandardResponse::class.java
                && getRawType(standardType) != HttpStandardResponse2::class.java) {
            throw IllegalStateException("Response must be parameterized as HttpStandardResponse*<Foo> or HttpStandardResponse*<? extends Foo>")
        }

        // The wrapper type itself is passed, so the converter deserializes the whole wrapper.
        return StandardTaskCallAdapter<Any>(standardType)
    }
}
