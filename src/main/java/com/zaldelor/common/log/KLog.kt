/*
 * Sends error and debug messages to android.util.Log only when CommonModule.Debug() returns true;
 * the overloads without a tag pass a fixed default tag to the tagged ones.
 */
package com.zaldelor.common.log

import android.util.Log
import com.zaldelor.common.module.CommonModule

class KLog {
    companion object {
        private var TAG: String = "GouGanJue"

        fun e(tag: String, message: String) {
            if (CommonModule.Debug()) {
                Log.e(tag, message)
            }
        }

        fun d(tag: String, message: String) {
            if (CommonModule.Debug()) {
                Log.d(tag, message)
            }
        }

        fun e(message: String) {
            e(TAG, message)
        }

        fun d(message: String) {
            d(TAG, message)
        }
    }
}
