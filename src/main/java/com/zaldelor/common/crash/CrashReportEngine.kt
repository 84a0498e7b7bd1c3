package com.zaldelor.common.crash

import android.content.Context

import com.zaldelor.common.store.CommonModulePreference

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
     * Stores the context and switches reporting on in the shared preference, so needReport returns
     * true until setNeedReport(false).
     */
    fun init(context: Context) {
        this.context = context

        CommonModulePreference.get().setNeedReportCrash(true)
    }

    fun needReport() : Boolean {
        return CommonModulePreference.get().needReportCrash()
    }

    fun setNeedReport(needReport: Boolean) {
        CommonModulePreference.get().setNeedReportCrash(needReport)
    }

}
