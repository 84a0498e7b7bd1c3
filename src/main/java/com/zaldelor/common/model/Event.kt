package com.zaldelor.common.model

/**
 * EventBus消息: subscribers tell events apart by [code] and read their payload from [data].
 */
class Event<T> {
    var code: Int = 0

    var data: T? = null
}
