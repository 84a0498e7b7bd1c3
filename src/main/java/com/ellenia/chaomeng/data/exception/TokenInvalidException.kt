/*
 * A separate subtype, so token failures can be caught apart from other errors.
 */
package com.ellenia.chaomeng.data.exception

class TokenInvalidException(code: Int, message: String) : AbstractException(code, message)
