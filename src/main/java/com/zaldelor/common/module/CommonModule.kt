/*
 * Holds process-wide module state. init stores the application context and debug flag and starts
 * CrashReportEngine; other code then reads the context or the flag, or forwards events to an
 * optional callback. init or initWithCallback must run before applicationContext is read.
 */
package com.zaldelor.common.module

import android.content.Context

import com.zaldelor.common.crash.CrashReportEngine

class CommonModule {
    companion object {

        var callbackListener: CommonModuleCallback? = null

        /**
         * Throws NullPointerException if read before init has stored a context.
         */
        val applicationContext: Context
            get() = mApplicationContext!!

        private var mApplicationContext: Context? = null
        private var mDebug: Boolean = false

        fun init(applicationContext: Context, debug: Boolean = false) {
            this.mApplicationContext = applicationContext
            this.mDebug = debug

            CrashReportEngine.get().init(applicationContext)
        }

        fun initWithCallback(applicationContext: Context, callbackListener: CommonModuleCallback? = null, debug: Boolean = false) {
            init(applicationContext, debug)

            // Set after init, so crash reporting is already started when the listener becomes
            // visible.
            this.callbackListener = callbackListener
        }

        fun triggerModuleCallback(context: Context, type: Int, extra: Any? = null) {
            // Does nothing when no listener was registered.
            this.callbackListener?.onCall(context, type, extra)
        }

        fun Debug() = mDebug
    }
}
