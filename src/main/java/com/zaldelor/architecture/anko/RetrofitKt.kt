/*
 * Creates a Retrofit service from a Kotlin KClass by passing on its Java class.
 */
package com.zaldelor.architecture.anko

import retrofit2.Retrofit
import kotlin.reflect.KClass

fun <T : Any> Retrofit.create(service: KClass<T>): T {
    return create(service.java)
}
