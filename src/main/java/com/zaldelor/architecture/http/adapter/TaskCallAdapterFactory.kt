/*
 * Retrofit adapter factory that handles only service methods returning Task or an AbsTask subtype,
 * and returns null for others so later factories can try them. It requires the first type argument
 * to be a parameterized HttpResponse, and passes that type and the raw task class to
 * TaskCallAdapter.
 */
package com.zaldelor.architecture.http.adapter

import com.zaldelor.architecture.http.AbsTask
import com.zaldelor.architecture.http.HttpResponse
import com.zaldelor.architecture.http.Task

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

class TaskCallAdapterFactory private constructor() : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val c = getRawType(returnType)
        if (!(c == Task::class.java || AbsTask::class.java.isAssignableFrom(c))) {
            return null
        }

        if (returnType !is ParameterizedType) {
            throw IllegalStateException("Return type must be parameterized as Task<Foo> or Task<? extends Foo>")
        }

        // For example, Task<HttpResponse<User>> yields HttpResponse<User>, and a wildcard yields
        // its upper bound.
        val type = getParameterUpperBound(0, returnType)
        if (type !is ParameterizedType) {
            throw IllegalStateException("Response must be parameterized as HttpResponse<Foo> or HttpResponse<? extends Foo>")
        }

        if (getRawType(type) != HttpResponse::class.java) {
            throw IllegalStateException("Response must be parameterized as HttpResponse<Foo> or HttpResponse<? extends Foo>")
        }

        return TaskCallAdapter<Any>(type, c)
    }

    companion object {
        /**
         * The constructor is private, so create() is the only way to get an instance.
         */
        fun create(): TaskCallAdapterFactory = TaskCallAdapterFactory()
    }
}
