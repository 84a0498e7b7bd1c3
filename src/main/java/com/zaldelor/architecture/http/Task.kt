/*
 * Wraps a Retrofit Call in a chainable builder whose setters store optional callbacks and return
 * the same Task. doIt runs onStart right away on the calling thread, then enqueues the call.
 * Retrofit's result then goes to either the success or the error callback, and onComplete runs
 * after it in both cases. autoCancel ties cancelling the call to an activity's destruction through
 * a lifecycle delegate.
 */
package com.zaldelor.architecture.http

import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.ui.ActivityLifecycleDelegate
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.architecture.ui.BaseFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Task<R>(call: Call<R>) {
    /**
     * The single call behind this task; cancel and autoCancel act on this same instance, and a
     * Retrofit Call can be enqueued only once, so doIt must run at most once.
     */
    private var mCall: Call<R> = call

    /**
     * Each callback stays null until set, and setting it again keeps only the latest one.
     */
    private var onStart: (() -> Unit)? = null
    private var onComplete: (() -> Unit)? = null
    private var onResponse: ((response: Response<R>) -> Unit)? = null
    private var onFailure: ((t: Throwable) -> Unit)? = null
    private var interceptError: ((code: Int, error: Throwable) -> Boolean)? = null

    /**
     * 在[Task]开始执行后会调用该回调
     */
    fun onStart(init: () -> Unit): Task<R> {
        onStart = init
        return this
    }

    /**
     * [Task]执行完成后会回调这个方法
     */
    fun onComplete(init: () -> Unit): Task<R> {
        onComplete = init
        return this
    }

    /**
     * [Task]执行成功后会回调这个方法
     */
    fun onSuccess(init: (Response<R>) -> Unit): Task<R> {
        onResponse = init
        return this
    }

    /**
     * [Task]执行失败后会回调
     */
    fun onError(init: (t: Throwable) -> Unit): Task<R> {
        onFailure = init
        return this
    }

    /**
     * 设置错误拦截回调
     *
     * @return 当前[Task]
     */
    fun interceptError(init: (code: Int, error: Throwable) -> Boolean): Task<R> {
        interceptError = init
        return this
    }

    /**
     * 设置当[view]对应的[android.app.Activity]结束时，自动取消任务执行；
     * [com.zaldelor.architecture.ui.BaseFragment]暂不支持
     *
     * @param view [Task]关联的界面
     * @return 当前[Task]
     */
    fun autoCancel(view: BaseView): Task<R> {
        if (view is BaseActivity) {
            view.addLifecycleDelegate(object : ActivityLifecycleDelegate {
                // Cancelling an enqueued call makes Retrofit report a failure, so onError and
                // onComplete still run.
                override fun onDestroy() { mCall.cancel() } })
        }
        if (view is BaseFragment) {
            TODO("暂时未实现")
        }

        return this
    }

    /**
     * 取消[Task]任务执行
     */
    fun cancel() {
        mCall.cancel()
    }

    fun doIt() {
        onStart?.invoke()

        // The callback fields are read when the result arrives, not when the call is enqueued.
        mCall.enqueue(object : Callback<R> {
            override fun onResponse(call: Call<R>, response: Response<R>) {
                // Retrofit sends non-2xx HTTP responses here too, not to onFailure.
                onResponse?.invoke(response)
                onComplete?.invoke()
            }

            override fun onFailure(call: Call<R>, thr: Throwable) {
                onFailure?.invoke(thr)
                onComplete?.invoke()
            }
        })
    }
}
