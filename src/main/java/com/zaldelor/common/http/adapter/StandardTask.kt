/*
 * Wraps a Retrofit Call so callers can get a StandardTaskExecutor for it, either bound to a view
 * or unbound.
 */
package com.zaldelor.common.http.adapter

import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.http.AbsTask
import retrofit2.Call

open class StandardTask<T>(call: Call<T>) : AbsTask<T>(call) {

    fun bindView(view: BaseView?) : StandardTaskExecutor<T> {
        return StandardTaskExecutor(call, view, true)
    }

    /**
     * Unlike bindView, passes no view and false as the third argument.
     */
    fun executor() : StandardTaskExecutor<T> {
        return StandardTaskExecutor(call, null, false)
    }
}
