/*
 * Tray-backed preference store named "Common", version 1, that records whether crash reports
 * should be sent. It is kept as a lazily created singleton built from
 * CommonModule.applicationContext.
 */
package com.zaldelor.common.store

import android.content.Context

import com.zaldelor.common.module.CommonModule

import net.grandcentrix.tray.TrayPreferences

class CommonModulePreference(context: Context) : TrayPreferences(context, "Common", 1) {
    companion object {
        val KEY_NEED_REPORT_CRASH = "need_report_crash"

        private var instance: CommonModulePreference? = null
        /**
         * Synchronized so concurrent first calls create one instance; CommonModule.init must have
         * run beforehand.
         */
        @Synchronized fun get(): CommonModulePreference {
            if (instance == null) {
                instance = CommonModulePreference(CommonModule.applicationContext)
            }
            return instance!!
        }
    }

    fun setNeedReportCrash(needReport: Boolean) {
        put(KEY_NEED_REPORT_CRASH, needReport)
    }

    fun needReportCrash(): Boolean {
        // Defaults to true when the flag has never been set.
        return getBoolean(KEY_NEED_REPORT_CRASH, true)
    }
}
