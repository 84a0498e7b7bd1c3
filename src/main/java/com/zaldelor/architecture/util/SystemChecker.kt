/*
 * Guesses the vendor ROM: MIUI by looking for version or storage keys in build.prop through
 * BuildProperties, and Flyme by whether Build has a hasSmartBar method.
 */
package com.zaldelor.architecture.util

import android.os.Build
import java.io.IOException

class SystemChecker {

    companion object {

        private val KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"
        private val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        private val KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"

        /**
         * 判断当前手机是否属于定制ROM【小米】
         */
        fun isMIUI(): Boolean {
            try {
                val properties = BuildProperties.newInstance()
                // Any one of the three keys being present is enough; an IOException while reading
                // build.prop yields false.
                return (properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                        || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                        || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null)
            }catch (ex: IOException) {
                return false
            }
        }

        fun isFlyme(): Boolean {
            try {
                // Look up Build.hasSmartBar()
                val method = Build::class.java.getMethod("hasSmartBar")
                return method != null
            } catch (e: Exception) {
                return false
            }
        }
    }

}
