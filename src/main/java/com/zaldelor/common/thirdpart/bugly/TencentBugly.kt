/*
 * Configures Bugly crash reporting and its Beta upgrade dialog in one call. It tags reports with
 * the current user id, the development-device flag and the APK channel. It then initializes Bugly
 * with a debug or release app id and swaps in a custom upgrade dialog layout, whose title and
 * feature text are filled from the upgrade info.
 */
package com.zaldelor.common.thirdpart.bugly

import android.content.Context
import android.view.View
import android.widget.TextView

import com.meituan.android.walle.WalleChannelReader
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.ui.UILifecycleListener
import com.zaldelor.common.R
import com.zaldelor.common.manager.UserManager
import com.zaldelor.common.module.CommonModule

object TencentBugly {
    fun init(context: Context, debug: Boolean = false) {
        // With no user, user?.uid is null and toString() on it sends the text "null" as UserId.
        val user = UserManager.get().getUser()
        // 设置用户id方便后台追踪
        Bugly.putUserData(context, "UserId", user?.uid.toString())

        // 设置当前app是开发设备还是生产设备
        Bugly.setIsDevelopmentDevice(context, CommonModule.Debug())

        // 设置app渠道，以便后台分析
        val channel = WalleChannelReader.getChannel(context)
        // The development-device flag comes from CommonModule.init, not from this method's debug
        // argument, so the two can differ. The Walle channel is attached through the strategy so
        // reports carry it.
        val buglyStrategy = BuglyStrategy()
        buglyStrategy.setAppChannel(channel)

        // The debug argument picks the app id and also the debug-mode flag Bugly takes as its
        // third argument.
        if(debug) {
            Bugly.init(context, "YOUR_BUGLY_DEBUG_APP_ID", true, buglyStrategy)
        } else {
            Bugly.init(context, "YOUR_BUGLY_RELEASE_APP_ID", false, buglyStrategy)
        }

        // 设置自定义样式
        Beta.upgradeDialogLayoutId = R.layout.dialog_upgrade

        // 禁用自带apk信息显示，展示自定义信息
        Beta.canShowApkInfo = false

        // Only onCreate does work: it fills the TextViews tagged "beta_title" and
        // "beta_upgrade_feature" inside dialog_upgrade, replacing the built-in APK info hidden
        // above. The other callbacks are empty.
        Beta.upgradeDialogLifecycleListener =  object : UILifecycleListener<UpgradeInfo> {
            override fun onResume(context: Context?, view: View?, upgradeInfo: UpgradeInfo?) {

            }

            override fun onPause(context: Context?, view: View?, upgradeInfo: UpgradeInfo?) {

            }

            override fun onStop(context: Context?, view: View?, upgradeInfo: UpgradeInfo?) {

            }

            override fun onStart(context: Context?, view: View?, upgradeInfo: UpgradeInfo?) {

            }

            override fun onDestroy(context: Context?, view: View?, upgradeInfo: UpgradeInfo?) {

            }

            override fun onCreate(context: Context?, view: View?, upgradeInfo: UpgradeInfo?) {
                // A missing tag skips the assignment, and null upgrade info sets the text to null.
                view?.findViewWithTag<TextView>("beta_title")?.text = upgradeInfo?.title

                view?.findViewWithTag<TextView>("beta_upgrade_feature")?.text = upgradeInfo?.newFeature
            }
        }
    }
}
