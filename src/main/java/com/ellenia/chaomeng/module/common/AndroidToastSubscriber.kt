/*
 * Extends AndroidSubscriber so that every error, after the base onError handling, is also shown to
 * the user as a short toast whose text depends on the exception type.
 */
package com.ellenia.chaomeng.module.common

import com.ellenia.chaomeng.data.exception.AbstractException

import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.AndroidSubscriber

import java.net.ConnectException
import java.net.UnknownHostException

import retrofit2.HttpException

open class AndroidToastSubscriber<T> : AndroidSubscriber<T>() {

    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        doOnErrorToast(throwable)
    }

    companion object {

        fun doOnErrorToast(throwable: Throwable) {
            // AbstractException and unmatched types show their own message, while HttpException
            // and connection failures (UnknownHostException, ConnectException) get fixed
            // user-facing texts instead.
            when (throwable) {
                is AbstractException -> {
                    ToastUtil.S(throwable.message)
                }
                is HttpException -> {
                    ToastUtil.S("服务器繁忙，请稍后再试")
                }
                is UnknownHostException,
                is ConnectException -> {
                    ToastUtil.S("网络连接失败，请检查当前网络配置")
                }
                else -> {
                    ToastUtil.S(throwable.message)
                }
            }
        }
    }
}
