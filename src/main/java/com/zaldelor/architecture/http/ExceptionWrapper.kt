/*
 * Pairs an HttpCode with a ServerException in one throwable exception.
 */
package com.zaldelor.architecture.http

data class ExceptionWrapper(var httpCode: HttpCode, var ex: ServerException): Exception()
