/*
 * Unchecked exception that carries only a message string, with no cause attached.
 */
package com.zaldelor.common.http.service

class HttpAPIErrorException(message: String) : RuntimeException(message)
