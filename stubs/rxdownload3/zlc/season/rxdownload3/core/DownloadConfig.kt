// Stand-in for RxDownload3's zlc.season.rxdownload3.core.DownloadConfig (not served): the settings
// the downloads run with. Kept and used: the context, the OkHttp factory, the number of missions
// at once, notifications, the extensions and resuming with a Range request. Kept only: enableDb
// and enableService (missions live in memory, in this process), useHeadMethod, maxRange and
// rangeDownloadSize (one connection per file).
package zlc.season.rxdownload3.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import zlc.season.rxdownload3.extension.Extension
import zlc.season.rxdownload3.http.OkHttpClientFactory
import zlc.season.rxdownload3.http.OkHttpClientFactoryImpl
import zlc.season.rxdownload3.notification.NotificationFactory
import zlc.season.rxdownload3.notification.NotificationFactoryImpl

@SuppressLint("StaticFieldLeak")
object DownloadConfig {

    internal var context: Context? = null
    internal var defaultSavePath: String = ""
    internal var enableDb = false
    internal var enableService = false
    internal var useHeadMethod = false
    internal var maxRange = 3
    internal var rangeDownloadSize = 4L * 1000 * 1000
    internal var maxMission = 3
    internal var enableNotification = false
    internal var notificationFactory: NotificationFactory = NotificationFactoryImpl()
    internal var okHttpClientFactory: OkHttpClientFactory = OkHttpClientFactoryImpl()
    internal val extensions = mutableListOf<Class<out Extension>>()

    /** Takes the builder's settings; call once at start, before any download. */
    @JvmStatic
    fun init(builder: Builder) {
        context = builder.context
        defaultSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        enableDb = builder.enableDb
        enableService = builder.enableService
        useHeadMethod = builder.useHeadMethod
        maxRange = builder.maxRange
        rangeDownloadSize = builder.rangeDownloadSize
        maxMission = builder.maxMission
        enableNotification = builder.enableNotification
        notificationFactory = builder.notificationFactory
        okHttpClientFactory = builder.okHttpClientFactory
        extensions.clear()
        extensions.addAll(builder.extensions)
    }

    internal fun requireContext(): Context =
        context ?: throw IllegalStateException("DownloadConfig.init was not called")

    class Builder private constructor(internal val context: Context) {

        internal var enableDb = false
        internal var enableService = false
        internal var useHeadMethod = false
        internal var maxRange = 3
        internal var rangeDownloadSize = 4L * 1000 * 1000
        internal var maxMission = 3
        internal var enableNotification = false
        internal var notificationFactory: NotificationFactory = NotificationFactoryImpl()
        internal var okHttpClientFactory: OkHttpClientFactory = OkHttpClientFactoryImpl()
        internal val extensions = mutableListOf<Class<out Extension>>()

        companion object {
            @JvmStatic
            fun create(context: Context): Builder = Builder(context.applicationContext ?: context)
        }

        fun enableDb(enable: Boolean): Builder = apply { enableDb = enable }

        fun enableService(enable: Boolean): Builder = apply { enableService = enable }

        fun useHeadMethod(use: Boolean): Builder = apply { useHeadMethod = use }

        fun setMaxRange(max: Int): Builder = apply { maxRange = max }

        fun setRangeDownloadSize(size: Long): Builder = apply { rangeDownloadSize = size }

        /** How many missions download at once; the others wait. */
        fun setMaxMission(max: Int): Builder = apply { maxMission = max }

        fun enableNotification(enable: Boolean): Builder = apply { enableNotification = enable }

        fun setNotificationFactory(factory: NotificationFactory): Builder = apply { notificationFactory = factory }

        /** (Spelt as the library spells it.) */
        fun setOkHttpClientFacotry(factory: OkHttpClientFactory): Builder = apply { okHttpClientFactory = factory }

        fun addExtension(extension: Class<out Extension>): Builder = apply { extensions.add(extension) }
    }
}
