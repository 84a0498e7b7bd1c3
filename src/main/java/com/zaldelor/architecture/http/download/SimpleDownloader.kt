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
    private var mHttpClient: OkHttpClient? = null
    private var isQuit = false

    init {
        mHttpClient = createHttpClient()
    }

    /**
     * The lock covers only resetting isQuit and queuing the background task; the transfer itself
     * runs outside it.
     */
    @Synchronized
    override fun download(url: String, savePath: String, fileName: String) {
        // Reset so a downloader that was quit can start another download.
        isQuit = false
        doAsync {
            val request = Request.Builder().url(url).build()
            try {
                val call = mHttpClient!!.newCall(request)
                val response = call.execute()
                if (response.isSuccessful) {
                    val file = File("$savePath/$fileName")
                    val responseBody = response.body()!!
                    val source = responseBody.source()
                    val sink = Okio.buffer(Okio.sink(file))

                    val contentLength = responseBody.contentLength()
                    var totalReadLength = 0L
                    var bytesRead = 0L
                    // Callbacks are posted to the main thread as the listener requires. isQuit is
                    // checked there, when the callback runs, rather than when it is posted.
                    uiThread {
                        if (!isQuit) {
                            onDownloadListener?.onDownloadStart(url, savePath, fileName)
                        }
                    }
                    while (bytesRead != -1L) {
                        if (call.isCanceled) {
                            break
                        }
                        // Reads at most 20 * 1024 = 20480 bytes per pass into the sink's buffer.
                        // Returns -1 at end of stream.
                        bytesRead = source.read(sink.buffer(), 20 * 1024)
                        totalReadLength += bytesRead
                        uiThread {
                            if (!isQuit) {
                                // For example, 10240 bytes read of 40960 gives 25.
                                onDownloadListener?.onDownloading(url, savePath, fileName, (totalReadLength * 1.0f / contentLength * 100).toInt())
                            }
                        }
                        if (isQuit) {
                            break
                        }
                    }

                    uiThread {
                        if (!isQuit) {
                            onDownloadListener?.onDownloadComplete(url, savePath, fileName)
                        }
                    }

                    sink.writeAll(source)
                    sink.flush()
                    sink.close()
                } else {
                    uiThread {
                        if (!isQuit) {
                            onDownloadListener?.onDownloadFail(url, HttpCode.mapIntValue(response.code()), error(HttpCode.mapIntValue(response.code())))
                        }
                    }
                }

                response.close()
            } catch (e: java.lang.Exception) {
                uiThread {
                    // A ConnectException becomes NETWORK_NOT_CONNECTED; any other exception
                    // becomes UNKNOWN.
                    val httpCode = if (e is java.net.ConnectException) {
                        HttpCode.NETWORK_NOT_CONNECTED
                    } else {
                        HttpCode.UNKNOWN
                    }

                    if (!isQuit) {
                        onDownloadListener?.onDownloadFail(url, httpCode, error(httpCode))
                    }
                }
            }
        }
    }

    /**
     * 异常信息转为描述
     */
    fun error(code: HttpCode): String {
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
        // Cancelling in-flight calls ends a blocked execute or read. Callbacks that run after
        // isQuit is set are dropped.
        mHttpClient?.dispatcher()?.cancelAll()
        isQuit = true
    }

    override fun onDestroy() {
        quit()

        // Posted callbacks that still run find a null listener and do nothing.
        this@SimpleDownloader.onDownloadListener = null
    }

}
