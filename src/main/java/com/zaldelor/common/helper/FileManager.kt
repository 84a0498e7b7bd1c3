/*
 * Resolves the app's storage locations, empties some of them and formats byte counts for display.
 * Private cache and file directories come straight from the Context. Every custom directory is a
 * named subfolder under one fixed root folder on external storage, so all of them move if that
 * root changes. Only the HTTP cache chooses between external and internal storage at call time.
 * Nothing is cached: each call builds a new File, and nothing here creates the directories.
 */
package com.zaldelor.common.helper

import android.Manifest
import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import me.foji.anko.deleteFilesInFolder
import me.foji.anko.isGranted

/**
 * Define all files directory manager
 */
class FileManager {
    companion object {
        // private directories

        fun fileCacheDir(context: Context) = context.cacheDir

        /**
         * Null when shared storage is unavailable, as the Context API documents.
         */
        fun externalCacheDir(context: Context) = context.externalCacheDir

        fun externalFileDir(context: Context) = context.getExternalFilesDir("")

        // customize external storage directories
        fun customizeExternalStorageDir() = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "YaoJi")

        /**
         * Each subfolder path is rebuilt from customizeExternalStorageDir on every call, so they
         * all sit side by side under the same root.
         */
        fun downloadDir() = File(customizeExternalStorageDir().absolutePath + "/" + "Download")

        fun imageCacheDir() = File(customizeExternalStorageDir().absolutePath + "/" + "Image")

        fun audioCacheDir() = File(customizeExternalStorageDir().absolutePath + "/" + "Audio")

        fun vedioCacheDir() = File(customizeExternalStorageDir().absolutePath + "/" + "Video")

        fun localLogDir() = File(customizeExternalStorageDir().absolutePath + "/" + "LocalLog")

        fun hotFixDir() = File(customizeExternalStorageDir().absolutePath + "/" + "HotFix")

        fun screenShotDir() = File(customizeExternalStorageDir().absolutePath + "/" + "Screenshot")

        fun httpCacheDir(context: Context): File {
            // External HttpCache is used only when write permission is granted and storage is
            // mounted; otherwise the folder falls back to HttpCache inside the internal cache dir,
            // so results can differ between calls as those conditions change.
            val permissionResult = context.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionResult && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                return File(customizeExternalStorageDir().absolutePath + "/" + "HttpCache")
            }

            return File(context.cacheDir.absolutePath + "/" + "HttpCache")
        }

        fun clearCustomizeExternalCache() {
            // The custom root holds every subfolder defined above.
            customizeExternalStorageDir().deleteFilesInFolder()
        }

        fun clearCache() {
            clearCustomizeExternalCache()
        }

        fun deleteDatabases(context: Context) {
            // These paths are built under /data/data from the package name, the app's private data
            // location, and their databases, shared_prefs and app_webview folders are emptied.
            File("/data/data/${context.packageName}/databases").deleteFilesInFolder()
        }

        fun deleteSharedPreferences(context: Context) {
            File("/data/data/${context.packageName}/shared_prefs").deleteFilesInFolder()
        }

        fun deleteWebViewCache(context: Context) {
            File("/data/data/${context.packageName}/app_webview").deleteFilesInFolder()
        }

        /**
         * Divides by 1024 step by step and formats at the first unit where the value falls below
         * 1, rounding half-up to two decimals; e.g. 1536 gives 1.5 KB and about 0.0015 MB, so
         * "1.50KB", while anything under 1024 returns "0K".
         */
        fun getFormatSize(size: Double): String {
            val kiloByte = size / 1024

            if (kiloByte < 1) {
                return "0K"
            }

            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                // Building the BigDecimal from the Double's string uses its printed decimal digits
                // rather than the exact binary value, so rounding acts on those digits.
                val result1 = BigDecimal(kiloByte.toString())
                return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB"
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                val result2 = BigDecimal(megaByte.toString())
                return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "MB"
            }

            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                val result3 = BigDecimal(gigaByte.toString())
                return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "GB"
            }
            // Sizes of 1024 TB or more stay in TB, so the number can exceed four digits.
            val result4 = BigDecimal(teraBytes.toString())
            return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
        }
    }
}
