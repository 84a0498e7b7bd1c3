/*
 * Business error that carries a code, a message and optional extra data.
 */
package com.ellenia.chaomeng.data.exception

class BizInvalidException(code: Int, message: String, val data: Map<String, Any>? = null) :
    AbstractException(code, message)
