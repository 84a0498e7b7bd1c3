package com.ellenia.chaomeng.utilities

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file per name, opened in private mode. [init] must run first (the app
 * does it at start-up); instances are cached by name.
 */
class SPUtils private constructor(private val preferences: SharedPreferences) {

    fun put(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun put(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    /** "" when the key is absent. */
    fun getString(key: String): String = getString(key, "")

    fun getString(key: String, defaultValue: String): String =
            preferences.getString(key, defaultValue) ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            preferences.getBoolean(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long =
            preferences.getLong(key, defaultValue)

    companion object {

        private var application: Application? = null

        private val instances = HashMap<String, SPUtils>()

        fun init(application: Application) {
            this.application = application
        }

        /**
         * Throws IllegalStateException when [init] has not run.
         */
        @Synchronized
        fun getInstance(name: String): SPUtils {
            val app = application ?: throw IllegalStateException("SPUtils.init(application) has not been called")
            return instances.getOrPut(name) {
                SPUtils(app.getSharedPreferences(name, Context.MODE_PRIVATE))
            }
        }
    }
}
