package com.zaldelor.common.crash

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.zaldelor.common.model.CrashReportVO
import com.zaldelor.common.store.CommonModulePreference

import org.greenrobot.eventbus.EventBus

/**
 * 应用崩溃上报引擎
 *
 * 在需要监控的应用中使用：
 *
 * ```
 * CrashReportEngine.get().init(this)
 * ```
 *
 * 开启上报监控即可。
 */
class CrashReportEngine {

    companion object {
        private var instance: CrashReportEngine ?= null

        /**
         * Lazily creates one shared instance on the first call and returns it afterwards.
         */
        fun get() : CrashReportEngine {
            if (instance == null) {
                instance = CrashReportEngine()
            }

            return instance!!
        }
    }

    private var context: Context?= null

    /**
     * Stores the context, switches reporting on in the shared preference (needReport returns true
     * until setNeedReport(false)) and takes over uncaught exceptions.
     */
    fun init(context: Context) {
        this.context = context

        CommonModulePreference.get().setNeedReportCrash(true)

        // An uncaught exception of a background thread goes, on the main thread, to the screens
        // that show the report (BaseQuickActivity and BaseQuickFragment subscribe to
        // CrashReportVO). One of the main thread has ended its loop and goes on to the previous
        // handler: Watchman, which would keep that loop alive, runs a nested Looper.loop() that
        // waits forever where the main looper is driven from outside (Robolectric's test thread).
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val handler = Handler(Looper.getMainLooper())
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            if (thread === Looper.getMainLooper().thread) {
                previous?.uncaughtException(thread, ex)
            } else {
                ex.printStackTrace()
                handler.post { EventBus.getDefault().post(CrashReportVO(thread, ex, context.applicationInfo.processName)) }
            }
        }
    }

    fun needReport() : Boolean {
        return CommonModulePreference.get().needReportCrash()
    }

    fun setNeedReport(needReport: Boolean) {
        CommonModulePreference.get().setNeedReportCrash(needReport)
    }

}
