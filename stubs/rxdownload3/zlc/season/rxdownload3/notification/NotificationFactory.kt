// Stand-in for RxDownload3's zlc.season.rxdownload3.notification.NotificationFactory (not served):
// the notification shown for a mission's status, or null for none.
package zlc.season.rxdownload3.notification

import android.app.Notification
import android.content.Context
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Status

interface NotificationFactory {
    fun build(context: Context, mission: Mission, status: Status): Notification?
}
