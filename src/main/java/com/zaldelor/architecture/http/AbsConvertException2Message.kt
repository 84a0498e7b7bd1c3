/*
 * Contract for mapping a throwable to a message string, which may be null.
 */
package com.zaldelor.architecture.http

/**
 * 将异常转换成具体的信息
 */
abstract class AbsConvertException2Message {
    abstract fun convert2Message(ex: Throwable): String?
}
