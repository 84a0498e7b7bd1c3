/*
 * Builds File paths for an app folder directly under the external storage root and for its fixed
 * subfolders, and formats byte counts as readable sizes. Every directory method derives from
 * customizeExternalStorageDir(), so changing that one path moves all of them. The methods only
 * build paths and create nothing on disk.
 */
package com.zaldelor.architecture.util

import android.os.Environment
import java.io.File
import java.math.BigDecimal

class FileManager {

    companion object {

        fun customizeExternalStorageDir(): File {
            val externalRootDir = Environment.getExternalStorageDirectory().absolutePath + File.separator + "JuHuiXia"
            val appDir = File(externalRootDir)
            return appDir
        }

        fun downloadDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/Download")
        }

        fun imageCacheDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/Image")
        }

        fun audioCacheDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/Audio")
        }

        fun vedioCacheDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/Video")
        }

        fun localLogDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/LocalLog")
        }

        fun hotFixDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/HotFix")
        }

        fun screenShotDir(): File {
            return File(customizeExternalStorageDir().absolutePath + "/Screenshot")
        }

        /**
         * Divides by 1024 step by step and returns at the first unit whose value is at least 1,
         * rounded half-up to two decimals; e.g. 1536.0 bytes gives kiloByte 1.5 and megaByte about
         * 0.0015, so the result is "1.50KB".
         */
        fun getFormatSize(size: Double): String {
            val kiloByte = size / 1024
            // Anything under 1024 bytes, including zero and negative sizes, is reported as 0K.
            if (kiloByte < 1) {
                return "0K"
            }

            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                return BigDecimal(java.lang.Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                return BigDecimal(java.lang.Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
            }

            val teraByte = gigaByte / 1024
            if (teraByte < 1) {
                return BigDecimal(java.lang.Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
            }

            return BigDecimal(teraByte)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
        }
    }

}
