// Stand-in for RxDownload3's zlc.season.rxdownload3.RxDownload (not served): downloads missions over
// HTTP with the served OkHttp into their folders, reporting each mission's Status as a Flowable.
// Missions are named by url and live in memory, in this process.
package zlc.season.rxdownload3

import io.reactivex.Flowable
import io.reactivex.Maybe
import zlc.season.rxdownload3.core.DownloadConfig
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.RealMission
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.extension.Extension
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object RxDownload {

    private val missions = ConcurrentHashMap<String, RealMission>()

    /** As many threads as missions may download at once; the others wait in the queue. */
    private val executor: ExecutorService by lazy {
        val count = AtomicInteger()
        Executors.newFixedThreadPool(maxOf(1, DownloadConfig.maxMission)) { runnable ->
            Thread(runnable, "rxdownload-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }

    private fun realMission(mission: Mission): RealMission =
        missions.computeIfAbsent(mission.url) { RealMission(mission, executor) }

    /**
     * The statuses of [mission], beginning with its current one; with [autoStart] the download
     * starts now. A mission already known by its url is the same mission.
     */
    @JvmStatic
    @JvmOverloads
    fun create(mission: Mission, autoStart: Boolean = false): Flowable<Status> {
        val real = realMission(mission)
        if (autoStart) {
            real.start()
        }
        return real.statuses()
    }

    /** Starts (or resumes) the mission of [url] on subscription. */
    @JvmStatic
    fun start(url: String): Maybe<Any> = Maybe.fromCallable<Any> {
        realMission(Mission(url)).start()
        url
    }

    @JvmStatic
    fun start(mission: Mission): Maybe<Any> = Maybe.fromCallable<Any> {
        realMission(mission).start()
        mission.url
    }

    /** Stops the mission on subscription; the bytes so far are kept for a later start. */
    @JvmStatic
    fun stop(mission: Mission): Maybe<Any> = Maybe.fromCallable<Any> {
        missions[mission.url]?.stop()
        mission.url
    }

    /** Runs the extension [type], added to DownloadConfig, on the downloaded file of [url]. */
    @JvmStatic
    fun extension(url: String, type: Class<out Extension>): Maybe<Any> = Maybe.defer {
        if (type !in DownloadConfig.extensions) {
            return@defer Maybe.error<Any>(IllegalStateException("${type.name} was not added to DownloadConfig"))
        }
        val real = missions[url] ?: return@defer Maybe.error<Any>(IllegalStateException("No mission for $url"))
        val file = real.file()
        if (!file.exists()) {
            return@defer Maybe.error<Any>(IllegalStateException("$url is not downloaded"))
        }
        type.getDeclaredConstructor().newInstance().action(DownloadConfig.requireContext(), real.mission, file)
    }
}
