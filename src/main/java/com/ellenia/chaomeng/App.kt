package com.ellenia.chaomeng

import android.app.Application
import android.content.pm.ApplicationInfo

import com.ellenia.chaomeng.lanuch.module.LoggerModule
import com.ellenia.chaomeng.lanuch.module.RefreshLayoutModule
import com.ellenia.chaomeng.lanuch.module.ThirdPlatformModule
import com.ellenia.chaomeng.lanuch.provider.NetworkServiceProvider
import com.zaldelor.common.module.CommonModule

import io.github.evnevan.android.Fast4Android

/**
 * Sets going, before any screen opens, what the code reads from the start: the common module's
 * context (caches, signing, user state), then Fast4Android's context, the network service and the
 * start-up modules.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()

        val debug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        CommonModule.init(this, debug)

        Fast4Android.init(
            this,
            listOf(LoggerModule(), RefreshLayoutModule(), ThirdPlatformModule()),
            listOf(NetworkServiceProvider())
        )
    }
}
