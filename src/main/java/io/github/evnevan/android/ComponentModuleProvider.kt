package io.github.evnevan.android

import android.app.Application

/**
 * A piece of start-up work (a library to configure, a callback to register). Fast4Android.init
 * runs every module once, in the order given, after the component services are registered.
 */
interface ComponentModuleProvider {

    fun createComponentModule(application: Application)
}
