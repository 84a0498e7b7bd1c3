/*
 * Downloads a URL to savePath/fileName with OkHttp on a background task and reports start,
 * percentage progress, completion or failure to an optional listener on the UI thread. Each
 * download records quitCount when it starts. quit() increments that count, cancels every call in
 * the client's dispatcher and sets isQuit, so callbacks that earlier downloads have queued are
 * dropped. onDestroy() quits and then releases the listener.
 */
package com.zaldelor.architecture.http.download

import com.zaldelor.architecture.http.HttpCode
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 简单下载器
 */
class SimpleDownloader(private var onDownloadListener: BaseDownloader.OnDownloadListener?): BaseDownloader() {
    /**
     * Built once in init and shared by every download, so one cancelAll in quit() reaches all
     * calls in flight.
     */
    private var mHttpClient: OkHttpClient? = null
    @Volatile
    private var isQuit = false
    @Volatile
    private var quitCount = 0

    init {
        mHttpClient = createHttpClient()
    }

    /**
     * The lock covers only resetting isQuit, reading quitCount and queuing the background task; the transfer itself
     * runs outside it.
     */
    @Synchronized
    override fun download(url: String, savePath: String, fileName: String) {
        isQuit = false
        // Callbacks of this download stop once quit() runs, even if a later download resets isQuit.
        val startQuitCount = quitCount
        // True once isQuit is set or quit() has run since this download began; for example, a
        // download started at count 2 stays quitted after a quit raises the count to 3.
        fun quitted() = isQuit || startQuitCount != quitCount
        doAsync {
            val request = Request.Builder().url(url).build()
            // Declared outside try so finally can close whatever was opened, even if an exception
            // interrupts the transfer.
            var openResponse: okhttp3.Response? = null
            var openSink: okio.BufferedSink? = null
            try {
                val call = mHttpClient!!.newCall(request)
                val response = call.execute()
                openResponse = response
                if (response.isSuccessful) {
                    val file = File("$savePath/$fileName")
                    val responseBody = response.body()!!
                    val source = responseBody.source()
                    val sink = Okio.buffer(Okio.sink(file))
                    openSink = sink

                    // OkHttp gives -1 when the length is unknown, so progress is only reported for
                    // a positive length.
                    val contentLength = responseBody.contentLength()
                    var totalReadLength = 0L
                    var bytesRead = 0L
                    // Callbacks are posted to the main thread as the listener requires. The quit state is
                    // checked there, when the callback runs, rather than when it is posted.
                    uiThread {
                        if (!quitted()) {
                            onDownloadListener?.onDownloadStart(url, savePath, fileName)
                        }
                    }
                    while (bytesRead != -1L) {
                        if (call.isCanceled) {
                            break
                        }
                        // Reads at most 20 KiB per step into the sink's buffer; -1 marks the end
                        // of the body.
                        bytesRead = source.read(sink.buffer(), 20 * 1024)
                        if (bytesRead == -1L) {
                            break
                        }
                        // Pushes full segments to the file so the buffer does not grow with the
                        // body.
                        sink.emitCompleteSegments()
                        totalReadLength += bytesRead
                        uiThread {
                            if (!quitted() && contentLength > 0) {
                                // totalReadLength is a captured variable, so the percentage uses
                                // its value when the callback runs; 10240 of 40960 bytes gives 25.
                                onDownloadListener?.onDownloading(url, savePath, fileName, (totalReadLength * 1.0f / contentLength * 100).toInt())
                            }
                        }
                        // Ends reading early after quit; a call cancelled through the dispatcher
                        // is caught by the check at the loop head.
                        if (quitted()) {
                            break
                        }
                    }

                    // Copies whatever the source still yields, then flushes and closes so the file
                    // is written before completion is posted.
                    sink.writeAll(source)
                    sink.flush()
                    sink.close()

                    uiThread {
                        if (!quitted()) {
                            onDownloadListener?.onDownloadComplete(url, savePath, fileName)
                        }
                    }
                } else {
                    uiThread {
                        if (!quitted()) {
                            onDownloadListener?.onDownloadFail(url, HttpCode.mapIntValue(response.code()), error(HttpCode.mapIntValue(response.code())))
                        }
                    }
                }

                response.close()
            } catch (e: java.lang.Exception) {
                uiThread {
                    // A refused or failed connection maps to NETWORK_NOT_CONNECTED; any other
                    // exception maps to UNKNOWN.
                    val httpCode = if (e is java.net.ConnectException) {
                        HttpCode.NETWORK_NOT_CONNECTED
                    } else {
                        HttpCode.UNKNOWN
                    }

                    if (!quitted()) {
                        onDownloadListener?.onDownloadFail(url, httpCode, error(httpCode))
                    }
                }
            } finally {
                try {
                    // The sink may already be closed here; an IOException is swallowed so the
                    // outcome already posted stands.
                    openSink?.close()
                } catch (ignored: java.io.IOException) {
                }
                openResponse?.close()
            }
        }
    }

    /**
     * 异常信息转为描述
     */
    fun error(code: HttpCode): String {
        // Only a connection failure gets its own text; every other code shares the generic one.
        if (code == HttpCode.NETWORK_NOT_CONNECTED) {
            return "网络连接失败"
        }

        return "下载失败"
    }

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    override fun quit() {
        // Incremented so downloads started before this call keep reporting quitted even after a
        // new download resets isQuit.
        quitCount++
        mHttpClient?.dispatcher()?.cancelAll()
        isQuit = true
    }

    override fun onDestroy() {
        quit()

        // Cleared after quit so queued callbacks that still run find no listener.
        this@SimpleDownloader.onDownloadListener = null
    }

}
