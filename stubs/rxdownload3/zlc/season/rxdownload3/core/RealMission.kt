// Part of the RxDownload3 stand-in (zlc.season.rxdownload3, not served): one mission's download
// over the served OkHttp, its status stream and its stop/resume.
package zlc.season.rxdownload3.core

import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

internal class RealMission(val mission: Mission, private val executor: ExecutorService) {

    private val processor: FlowableProcessor<Status> = BehaviorProcessor.create<Status>().toSerialized()

    @Volatile
    var status: Status = Normal()
        private set

    /** Raised by each start and stop; a transfer of an older generation stops and reports nothing. */
    private var generation = 0
    private var future: Future<*>? = null
    @Volatile
    private var call: Call? = null
    /** Held by the transfer writing the file, so a restarted one waits for the stopped one. */
    private val transferLock = Any()

    /**
     * The starting status comes only from the files on disk; the library, with enableDb, reads it
     * back from its database instead.
     */
    init {
        val file = file()
        val partial = partFile()
        status = when {
            !mission.overwrite && file.exists() -> Succeed(Status(file.length(), file.length()))
            partial.exists() -> Suspend(Status(partial.length(), 0))
            else -> Normal()
        }
        processor.onNext(status)
    }

    fun file(): File {
        val name = mission.saveName.ifEmpty { Uri.parse(mission.url).lastPathSegment ?: "download" }
        val folder = mission.savePath.ifEmpty { DownloadConfig.defaultSavePath }
        return File(folder, name)
    }

    private fun partFile(): File = File(file().path + ".download")

    /** The statuses, starting with the latest one. */
    fun statuses(): Flowable<Status> = processor.onBackpressureLatest()

    @Synchronized
    fun start() {
        val current = status
        if (current is Waiting || current is Downloading) {
            return
        }
        if (current is Succeed && !mission.overwrite && file().exists()) {
            emit(current)
            return
        }
        val started = ++generation
        emit(Waiting(current))
        future = executor.submit { transfer(started) }
    }

    @Synchronized
    fun stop() {
        val current = status
        if (current !is Waiting && current !is Downloading) {
            return
        }
        generation++
        future?.cancel(false)
        call?.cancel()
        emit(Suspend(current))
    }

    private fun emit(next: Status) {
        status = next
        processor.onNext(next)
        if (DownloadConfig.enableNotification) {
            val context = DownloadConfig.context ?: return
            try {
                DownloadConfig.notificationFactory.build(context, mission, next)?.let {
                    NotificationManagerCompat.from(context).notify(mission.url.hashCode(), it)
                }
            } catch (e: RuntimeException) {
                // Notifications refused: the download goes on without them.
            }
        }
    }

    @Synchronized
    private fun emitIf(started: Int, next: Status): Boolean {
        if (started != generation) {
            return false
        }
        emit(next)
        return true
    }

    @Synchronized
    private fun isCurrent(started: Int) = started == generation

    private fun transfer(started: Int) = synchronized(transferLock) {
        if (!isCurrent(started)) {
            return@synchronized
        }
        try {
            download(started)
        } catch (e: Throwable) {
            emitIf(started, Failed(status, e))
        } finally {
            call = null
        }
    }

    private fun download(started: Int) {
        val target = file()
        val partial = partFile()
        target.parentFile?.let { if (!it.isDirectory && !it.mkdirs()) throw IOException("Cannot create $it") }

        // One request fetches all that is missing over a single connection. The library first asks
        // the server whether it takes ranges, and then splits the file into several Range requests
        // that run together.
        var done = if (partial.exists() && mission.rangeFlag != false) partial.length() else 0L
        val request = Request.Builder().url(mission.url)
            .apply { if (done > 0) header("Range", "bytes=$done-") }
            .build()
        val newCall = DownloadConfig.okHttpClientFactory.build().newCall(request)
        call = newCall
        if (!isCurrent(started)) {
            return
        }
        newCall.execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code()} for ${mission.url}")
            }
            val body = response.body() ?: throw IOException("No body for ${mission.url}")
            // 206 carries the rest of the file; any other answer carries all of it.
            val append = done > 0 && response.code() == 206
            if (!append) {
                done = 0
            }
            val length = body.contentLength()
            val total = if (length >= 0) done + length else -1L
            var lastReport = 0L
            if (!emitIf(started, Downloading(Status(done, total)))) {
                return
            }
            FileOutputStream(partial, append).use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        break
                    }
                    if (!isCurrent(started)) {
                        return
                    }
                    out.write(buffer, 0, read)
                    done += read
                    val now = System.currentTimeMillis()
                    if (now - lastReport >= REPORT_INTERVAL_MS) {
                        lastReport = now
                        if (!emitIf(started, Downloading(Status(done, total)))) {
                            return
                        }
                    }
                }
            }
        }
        if (target.exists() && !target.delete()) {
            throw IOException("Cannot replace $target")
        }
        if (!partial.renameTo(target)) {
            partial.copyTo(target, overwrite = true)
            partial.delete()
        }
        emitIf(started, Succeed(Status(target.length(), target.length())))
    }

    companion object {
        private const val REPORT_INTERVAL_MS = 100L
    }
}
