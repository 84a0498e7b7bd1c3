/*
 * Calls onNext with the value as receiver when it is non-null, and otherwise calls the optional
 * onError.
 */
package com.zaldelor.architecture.anko

fun <T> nullCheck(value: T?, onError: (() -> Unit)? = null, onNext: T.() -> Unit) {
    if (value != null) {
        onNext(value)
    } else {
        onError?.invoke()
    }
}
