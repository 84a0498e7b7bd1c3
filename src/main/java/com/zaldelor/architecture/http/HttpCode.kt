package com.zaldelor.architecture.http

/**
 * HTTP status of a request, plus the negative codes used when no response arrived at all.
 */
enum class HttpCode(private val value: Int) {
    STATUS_OK(200),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    REQUEST_TIMEOUT(408),
    INTERNAL_SERVER_ERROR(500),
    BAD_GATEWAY(502),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504),

    /**
     * No connection could be made (the device is offline or the host refused).
     */
    NETWORK_NOT_CONNECTED(-1),

    /**
     * The host name could not be resolved.
     */
    DNS_ERROR(-2),

    /**
     * Any code not listed here.
     */
    UNKNOWN(0);

    fun intValue(): Int = value

    companion object {
        /**
         * The entry for [code], or UNKNOWN when none matches.
         */
        @JvmStatic
        fun mapIntValue(code: Int): HttpCode = values().firstOrNull { it.value == code } ?: UNKNOWN
    }
}
