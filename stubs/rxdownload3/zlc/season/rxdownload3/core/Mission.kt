// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Mission (not served): what to download
// (the url, which also names the mission) and where to save it.
package zlc.season.rxdownload3.core

open class Mission(
    var url: String,
    /** The file name; empty takes the last part of the url. */
    var saveName: String = "",
    /** The folder; empty takes the configured default folder. */
    var savePath: String = "",
    /** Whether the server may be asked for the missing part only (HTTP Range) after a stop. */
    var rangeFlag: Boolean? = null,
    /** Whether an existing file of the same name is replaced. */
    var overwrite: Boolean = false
) {
    override fun equals(other: Any?): Boolean = other is Mission && other.url == url

    override fun hashCode(): Int = url.hashCode()
}
