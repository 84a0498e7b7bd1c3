package com.zaldelor.architecture.http

/**
 * 业务失败时封装为错误信息并抛出该异常
 *
 * @param code 业务错误码
 * @param error 业务失败时的错误信息
 */
class ServerException(var code: String, var error: String) : Exception(error)
