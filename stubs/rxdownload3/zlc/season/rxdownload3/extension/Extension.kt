// Stand-in for RxDownload3's zlc.season.rxdownload3.extension.Extension (not served): an action
// run on a mission's downloaded file, registered with DownloadConfig.Builder.addExtension.
package zlc.season.rxdownload3.extension

import android.content.Context
import io.reactivex.Maybe
import zlc.season.rxdownload3.core.Mission
import java.io.File

interface Extension {
    /** Runs on subscription, with the mission and its downloaded file. */
    fun action(context: Context, mission: Mission, file: File): Maybe<Any>
}
