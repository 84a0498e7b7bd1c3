// Stand-in for RxDownload3's zlc.season.rxdownload3.notification.NotificationFactoryImpl (not
// served): a progress notification while downloading, and one line for the end states.
package zlc.season.rxdownload3.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.core.Suspend
import zlc.season.rxdownload3.core.Waiting

class NotificationFactoryImpl : NotificationFactory {

    override fun build(context: Context, mission: Mission, status: Status): Notification? {
        val text = when (status) {
            is Waiting -> "等待中"
            is Downloading -> "下载中 ${status.percent()}"
            is Suspend -> "已暂停"
            is Failed -> "下载失败"
            is Succeed -> "下载成功"
            else -> return null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_LOW))
            }
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(mission.saveName.ifEmpty { mission.url })
            .setContentText(text)
            .setOnlyAlertOnce(true)
        if (status is Downloading) {
            val max = 1000
            val progress = if (status.totalSize > 0) (status.downloadSize * max / status.totalSize).toInt() else 0
            builder.setProgress(max, progress, status.totalSize <= 0).setOngoing(true)
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true)
        }
        return builder.build()
    }

    companion object {
        private const val CHANNEL_ID = "RxDownload"
    }
}
