package com.zaldelor.common.system

import android.content.Intent
import com.zaldelor.common.module.CommonModule

/**
 * 应用级操作
 */
object AppHelper {

    /**
     * 重启应用: closes every activity of the app's task and opens the launcher activity in a new
     * one, as a fresh start would. Does nothing when the package has no launcher activity.
     */
    @JvmStatic
    fun restart() {
        val context = CommonModule.applicationContext
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
