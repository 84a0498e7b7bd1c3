/*
 * Unwraps an HttpResponse into its data. It throws an ExceptionWrapper when neither errcode nor
 * code equals the success code, and a DataEmptyException when data is null.
 */
package com.zaldelor.architecture.http

import io.reactivex.functions.Function

class DataParseInterceptor<T> : Function<HttpResponse<T>, T> {

    override fun apply(result: HttpResponse<T>): T {

        // 判断返回是否正确
        if (result.errcode.toString() != HttpResponse.CODE_SUCCESS && result.code.toString() != HttpResponse.CODE_SUCCESS) {
            // Reports errcode unless it equals CODE_DEFAULT; for example, errcode "-1" with code
            // "3" reports "3".
            throw ExceptionWrapper(HttpCode.STATUS_OK, ServerException(if (result.errcode != HttpResponse.CODE_DEFAULT)  result.errcode.toString() else result.code.toString(), result.resultMsg))
        }

        // 由于数据有可能为空，为空时抛出异常进行处理
        result.data ?: throw DataEmptyException()
        return result.data!!
    }

}
