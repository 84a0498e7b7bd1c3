package io.github.evnevan.android.ext

import io.github.evnevan.android.Fast4Android

/**
 * The service that the registered ComponentServiceProvider provides for [clazz].
 */
fun <T : Any> getComponentService(clazz: Class<T>): T = Fast4Android.getComponentService(clazz)

inline fun <reified T : Any> getComponentService(): T = getComponentService(T::class.java)
