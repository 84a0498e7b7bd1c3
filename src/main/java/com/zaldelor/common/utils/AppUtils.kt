/*
 * Reads app and device facts for the rest of the code: package metadata through the package
 * manager, build constants, display and system dimension resources, and telephony and
 * running-process state. Every function is stateless and takes its context per call, except
 * isInstallApi, which reads the shared CommonModule.applicationContext instead. Lookups that can
 * fail print the stack trace and return a fallback ("1.0.0", -1, null, false or 0) rather than
 * throwing.
 */
package com.zaldelor.common.utils

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.sina.weibo.sdk.utils.LogUtil
import com.zaldelor.common.module.CommonModule

object AppUtils {
    /**
     * 版本名
     */
    fun versionName(app: Context): String {
        // Looks up this app's own package with no flags; if the lookup fails, the fixed "1.0.0"
        // string is returned so callers always get text.
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "1.0.0"
        }
    }

    /**
     * 版本号
     */
    fun versionCode(app: Application): Int {
        // Same lookup as versionName; -1 marks a failed lookup.
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Whether [remote] is a newer version than [local], compared part by part as numbers: "1.10"
     * is newer than "1.9.5". A missing or non-numeric part counts as 0.
     */
    fun isNewerVersion(remote: String, local: String): Boolean {
        val r = remote.split(".").map { it.trim().toLongOrNull() ?: 0L }
        val l = local.split(".").map { it.trim().toLongOrNull() ?: 0L }
        // The lists may differ in length, and the loop treats the shorter one's missing positions
        // as 0: "1.2" against "1.2.0" gives [1,2] against [1,2,0], every position ties, and the
        // result is false.
        for (i in 0 until maxOf(r.size, l.size)) {
            val a = r.getOrElse(i) { 0L }
            val b = l.getOrElse(i) { 0L }
            // The first differing part decides: "2.0" against "10.0" stops at index 0 with 2 < 10
            // and returns false, unlike a plain text comparison.
            if (a != b) return a > b
        }
        return false
    }

    /**
     * 渠道号
     */
    fun channel(app: Application): String? {
        // Returns null when the package lookup fails or the entry is missing; the channel comes
        // from the UMENG_CHANNEL meta-data entry.
        return try {
            val ai = app.packageManager.getApplicationInfo(packageName(app), PackageManager.GET_META_DATA)
            // `as? String` turns a non-text meta-data value into null instead of a cast error.
            ai.metaData?.get("UMENG_CHANNEL") as? String
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 包名
     */
    fun packageName(app: Context): String {
        return app.packageName
    }

    /**
     * 设备密度
     */
    fun density(app: Application): Float {
        return app.resources.displayMetrics.density
    }

    /**
     * 设备型号
     */
    fun device(): String {
        return Build.MODEL
    }
    //判断手机是否是华为设备
    fun isHUAWEI(): Boolean {
        // Exact, case-sensitive comparison with one fixed manufacturer string, so a differently
        // cased value does not match.
        return Build.MANUFACTURER == "HUAWEI"
    }

    /**
     * 设备厂商+型号
     */
    fun deviceName(): String {
        return "${Build.BRAND} ${Build.MODEL}"
    }

    /**
     * 设备厂商
     */
    fun brandName(): String {
        return Build.BRAND
    }

    /**
     * 产品名
     */
    fun product(): String {
        return Build.PRODUCT
    }

    /**
     * Android 系统 SDK 版本号
     */
    fun sdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    /**
     *android系统版本号
     */
    fun osVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 设备标识，无读取手机状态权限时返回 null
     */
    fun getAppid(context: Context?): String? {
        // The manager is fetched before the permission check, but deviceId is read only once
        // READ_PHONE_STATE is granted.
        val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            null
        } else manager.deviceId
    }

    /**
     * 判断APP是否在前台运行
     */
    fun isRunningForeground(context: Context?): Boolean {
        val appProcessInfoList = (context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        LogUtil.i("appProcessInfo.processName2", context.applicationInfo.processName)
        // A null process list leads straight to false.
        if (appProcessInfoList != null) {
            for (appProcessInfo in appProcessInfoList) {
                LogUtil.i("appProcessInfo.processName", appProcessInfo.processName)
                // True only for a process that is marked IMPORTANCE_FOREGROUND and is also named
                // exactly like this app's main process from applicationInfo; each process name is
                // logged as it is checked.
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.processName == context.applicationInfo.processName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 状态栏高度
     */
    fun statusBarHeight(app: Application): Int {
        val res = app.resources
        // getIdentifier returns 0 when the platform defines no such dimension, so the height falls
        // back to 0 instead of failing the resource read; the result is in pixels.
        val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) res.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * 底部导航栏高度
     */
    fun navigationBarHeight(app: Application): Int {
        val res = app.resources
        // Same lookup as statusBarHeight, with the same 0 fallback when the dimension is not
        // defined.
        val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) res.getDimensionPixelSize(resourceId) else 0
    }
    //是否安装了指定包名的应用

    fun isInstallApi(packageName: String): Boolean {
        // Uses the shared application context from CommonModule, not a parameter.
        val pm:PackageManager = CommonModule.applicationContext.packageManager
        var packageInfo: PackageInfo? = null

        try {
            packageInfo = pm.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // packageInfo stays null only when the lookup threw, so a failed lookup means not
        // installed.
        return packageInfo != null
    }

}
