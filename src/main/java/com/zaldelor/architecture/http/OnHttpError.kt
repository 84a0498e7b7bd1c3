package com.zaldelor.architecture.http

import okhttp3.Request

/**
 * 在请求发生异常，或者请求结果解析失败时的回调接口。
 *
 * @see ServerException
 */
interface OnHttpError {
    /**
     * @param httpCode HTTP返回码
     * @param code 业务错误码
     * @param error 错误提示信息
     */
    fun onError(httpCode: HttpCode, code: String?, error: String?)

    /**
     * @param request 请求实体
     * @param httpCode HTTP返回码
     * @param code 业务错误码
     * @param error 错误提示信息
     */
    fun onError(request: Request, httpCode: HttpCode, code: String?, error: String?)
}
