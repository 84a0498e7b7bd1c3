/*
 * Defines the downloader contract: subclasses implement download, quit and onDestroy, and the
 * listener receives start, progress, completion and failure events, each called on the main
 * thread.
 */
package com.zaldelor.architecture.http.download

import com.zaldelor.architecture.http.HttpCode

/**
 * 下载器
 */
abstract class BaseDownloader() {

    companion object {
        /**
         * Every caller gets a new SimpleDownloader bound to the given listener, which may be null.
         */
        fun get(onDownloadListener: OnDownloadListener?): BaseDownloader {
            return SimpleDownloader(onDownloadListener)
        }
    }

    abstract fun download(url: String, savePath: String, fileName: String)

    abstract fun quit()

    abstract fun onDestroy()

    interface OnDownloadListener {
        /**
         * 在主线程中回调
         */
        fun onDownloadStart(url: String, savePath: String, fileName: String)

        /**
         * 在主线程中回调
         */
        fun onDownloading(url: String, savePath: String, fileName: String, progress: Int)

        /**
         * 在主线程中回调
         */
        fun onDownloadComplete(url: String, savePath: String, fileName: String)

        /**
         * 在主线程中回调
         */
        fun onDownloadFail(url: String, code: HttpCode, error: String)
    }

}
