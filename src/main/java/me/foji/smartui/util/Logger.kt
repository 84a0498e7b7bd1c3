package me.foji.smartui.util

import android.util.Log

/** Logs under one tag. */
object Logger {

    private const val TAG = "SmartUI"

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }
}
