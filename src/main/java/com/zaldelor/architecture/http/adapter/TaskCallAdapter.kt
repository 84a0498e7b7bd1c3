/*
 * Turns each Retrofit call into an instance of the chosen task class.
 */
package com.zaldelor.architecture.http.adapter

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

class TaskCallAdapter<R>(
        private val responseType: Type?,
        private val taskCls: Class<*>)
    : CallAdapter<R, Any> {

    override fun adapt(call: Call<R>): Any {
        // Needs a public constructor on taskCls that takes a single Call.
        return taskCls.getConstructor(Call::class.java).newInstance(call)
    }

    override fun responseType() = responseType
}
