/*
 * Runs global setup of third-party libraries and app utilities when the component module is
 * created. The libraries set up are parallax back navigation, toasts, image loading, the activity
 * stack, shared preferences, crash reporting, leak detection, the Retrofit base URL and the
 * download engine. The calls run in a fixed order inside one method. The download builder is fully
 * configured inside apply before DownloadConfig.init receives it.
 */
package com.ellenia.chaomeng.lanuch.module

import android.app.Application

import com.ellenia.chaomeng.common.ServerSetting
import com.ellenia.chaomeng.utilities.ActivityStackManager
import com.ellenia.chaomeng.utilities.SPUtils
import com.github.anzewei.parallaxbacklayout.ParallaxHelper
import com.squareup.leakcanary.LeakCanary
import com.tencent.bugly.Bugly
import com.zaldelor.common.http.RetrofitFacatory

import io.github.evnevan.android.ComponentModuleProvider
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pineapple.ImageLoaderManager

import zlc.season.rxdownload3.core.DownloadConfig
import zlc.season.rxdownload3.extension.ApkInstallExtension
import zlc.season.rxdownload3.http.OkHttpClientFactoryImpl
import zlc.season.rxdownload3.notification.NotificationFactoryImpl

internal class ThirdPlatformModule : ComponentModuleProvider {

    override fun createComponentModule(application: Application) {
        // ParallaxHelper is registered as an activity lifecycle callback, so it receives lifecycle
        // events for activities created after this point.
        application.registerActivityLifecycleCallbacks(ParallaxHelper.getInstance())

        ToastUtil.init(application)

        ImageLoaderManager.init(application)

        ActivityStackManager.getInstance().init(application)

        SPUtils.init(application)

        Bugly.init(application.applicationContext, "YOUR_BUGLY_APP_ID", false)

        setupLeakCanary(application)

        RetrofitFacatory.init(ServerSetting.url("https://api.example/v1.4.0/"))

        // The range-download threshold below is 1000 * 1000 * 4 = 4,000,000. Files larger than
        // that download in ranges over at most 10 threads. setMaxMission(3) is chained onto the
        // return value of the threshold call.
        val builder = DownloadConfig.Builder.create(application).apply {
            // 是否开启断点续传
            enableDb(true)
            // 是否开启后台服务
            enableService(true)
            // 是否开启head方法获取Mission info
            useHeadMethod(true)
            // 设置下载最大线程数
            setMaxRange(10)
            // 设置分块下载阀值, 即当文件大小大于多少时开启分块下载
            setRangeDownloadSize(1000 * 1000 * 4).setMaxMission(3)
            enableNotification(true)
            setNotificationFactory(NotificationFactoryImpl())
            setOkHttpClientFacotry(OkHttpClientFactoryImpl())
            addExtension(ApkInstallExtension::class.java)
        }
        // init receives the builder itself, only after every option above has been applied to it.
        DownloadConfig.init(builder)
    }

    private fun setupLeakCanary(application: Application) {
        if (LeakCanary.isInAnalyzerProcess(application)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return
        }
        LeakCanary.install(application)
    }
}
