/*
 * Carries the details of a failed HTTP call; the error text also becomes the exception message.
 */
package com.zaldelor.common.http

data class APIErrorException(var url: String? = null,
                        var method : String? = null,
                        val query: String? = null,
                        var statusCode: String? = null,
                        var error: String? = null) : RuntimeException(error)
