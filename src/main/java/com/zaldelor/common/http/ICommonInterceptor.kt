/*
 * Contract for supplying extra query parameters, headers and form parameters, and for saying
 * whether a signature is needed.
 */
package com.zaldelor.common.http

import java.util.HashMap

interface ICommonInterceptor {
    fun addQueryParameters(): HashMap<String, String>?
    fun addHeader(): HashMap<String, String>?
    fun addFormParameters(): HashMap<String, String>?
    fun needSignature(): Boolean
}
