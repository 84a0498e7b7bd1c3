/*
 * Adds an AndroidLogAdapter to the Logger library when the component module is created, so later
 * Logger calls print to Android's log.
 */
package com.ellenia.chaomeng.lanuch.module

import android.app.Application

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

import io.github.evnevan.android.ComponentModuleProvider

internal class LoggerModule : ComponentModuleProvider {

    override fun createComponentModule(application: Application) {
        Logger.addLogAdapter(AndroidLogAdapter())
    }
}
