/*
 * Retrofit call adapter that returns the Call wrapped in a StandardTask and reports the
 * factory-checked response type to the converter.
 */
package com.zaldelor.common.http.adapter

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

class StandardTaskCallAdapter<R>(private val responseType: Type) : CallAdapter<R, Any> {

    override fun adapt(call: Call<R>): Any = StandardTask(call)

    override fun responseType(): Type = responseType
}
