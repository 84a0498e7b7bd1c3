package io.github.evnevan.android

import android.app.Application

/**
 * Provides the service that getComponentService returns for [providerComponentServiceClass].
 * Fast4Android asks for the instance on the first request and keeps it.
 */
interface ComponentServiceProvider<T> {

    val componentName: String

    fun providerComponentServiceClass(): Class<T>

    fun provideComponentService(application: Application): T
}
