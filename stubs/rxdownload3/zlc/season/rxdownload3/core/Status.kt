// Stand-in for RxDownload3's status types (zlc.season.rxdownload3.core), not served: what a
// download mission reports, with the bytes done and the total size.
package zlc.season.rxdownload3.core

import java.util.Locale

open class Status(var downloadSize: Long = 0L, var totalSize: Long = 0L) {

    /** Done as a share of the total, e.g. "42.50%"; "0.00%" while the size is unknown. */
    fun percent(): String {
        val share = if (totalSize > 0) downloadSize * 100.0 / totalSize else 0.0
        return String.format(Locale.US, "%.2f%%", share)
    }

    override fun toString(): String = "${javaClass.simpleName}($downloadSize/$totalSize)"
}

/** Created and not started. */
class Normal(status: Status = Status()) : Status(status.downloadSize, status.totalSize)

/** Queued, waiting for a free download slot. */
class Waiting(status: Status) : Status(status.downloadSize, status.totalSize)

class Downloading(status: Status) : Status(status.downloadSize, status.totalSize)

/** Stopped; the bytes so far are kept for a later start. */
class Suspend(status: Status) : Status(status.downloadSize, status.totalSize)

class Failed(status: Status, val throwable: Throwable) : Status(status.downloadSize, status.totalSize)

class Succeed(status: Status) : Status(status.downloadSize, status.totalSize)
