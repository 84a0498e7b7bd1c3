/*
 * Downloads an APK with RxDownload after the storage permission is granted, then installs it. On
 * Android 8.0 and later it first makes sure the app may install unknown apps. The flow runs
 * download(), then the permission result, then the private download, whose main-thread status
 * stream drives tvDownload. On Succeed it moves to requestInstallPermission and finally install.
 * Each branch that needs a host uses fragment when it is set and otherwise activity. The host must
 * forward its permission result to onRequestPermissionsResult, or a pending install request is
 * never completed.
 */
package com.ellenia.chaomeng.module.common.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.ellenia.chaomeng.module.common.Constants
import com.tbruyelle.rxpermissions2.RxPermissions

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.utilities.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.core.Suspend
import zlc.season.rxdownload3.extension.ApkInstallExtension

class DownloadInstaller : Any {

    /**
     * Each constructor sets exactly one of fragment and activity and leaves the other null. Every
     * host branch below relies on that.
     */
    var fragment: Fragment? = null

    var activity: AppCompatActivity? = null

    private val apkAddress: String

    private val appVersion: String

    /**
     * This optional button is disabled while a download runs. It shows the progress and is
     * re-enabled on success or failure.
     */
    private var tvDownload: TextView? = null

    /**
     * Holds the status subscription for the current mission. It is replaced on each download and
     * disposed on Succeed or Failed, and callers can dispose it too.
     */
    var disposable: Disposable? = null

    constructor(
        fragment: Fragment,
        apkAddress: String,
        appVersion: String,
        tvDownload: TextView? = null
    ) {
        this.fragment = fragment
        this.apkAddress = apkAddress
        this.appVersion = appVersion
        this.tvDownload = tvDownload
    }

    constructor(
        activity: AppCompatActivity,
        apkAddress: String,
        appVersion: String,
        tvDownload: TextView? = null
    ) {
        this.activity = activity
        this.apkAddress = apkAddress
        this.appVersion = appVersion
        this.tvDownload = tvDownload
    }

    fun download() {
        val rxPermissions = if (fragment == null) {
            RxPermissions(activity!!)
        } else {
            RxPermissions(fragment!!)
        }
        // Emits true only when storage access is granted. The file name is a fixed prefix plus the
        // version, so appVersion "2.1.0" gives a name ending in _2.1.0.apk.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    download(apkAddress, "蜜蜂速递_$appVersion.apk")
                } else {
                    ToastUtil.S("读写权限被拒绝，请打开权限")
                }
            }
    }

    private fun download(
        url: String,
        fileName: String
    ) {
        // Disabling the button blocks repeated taps until a Succeed or Failed status re-enables
        // it.
        tvDownload?.isEnabled = false
        // Dropping the previous subscription keeps an older mission from updating the same button.
        disposable?.dispose()
        val saveFile = Constants.Setting.DOWNLOAD_PATH.absolutePath
        val mission = Mission(url, fileName, saveFile, true, true)
        // Stop is requested for the mission before create subscribes again, so a repeated call
        // does not leave an earlier run going alongside the new one.
        RxDownload.stop(mission).subscribe()
        // Statuses are delivered on the main thread because the handler changes tvDownload.
        disposable = RxDownload.create(mission, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { status ->
                if (status is Succeed) {
                    tvDownload?.isEnabled = true
                    disposable?.dispose()
                    tvDownload?.text = "安装"
                    requestInstallPermission()
                } else if (status is Failed) {
                    ToastUtil.S("下载失败")
                    tvDownload?.isEnabled = true
                    disposable?.dispose()
                } else if (status is Downloading) {
                    // The label is the download text followed by whatever percent() returns for
                    // this status.
                    tvDownload?.text = "下载" + status.percent()
                } else if (status is Suspend) {
                    // A suspended mission is restarted by its URL, so pauses resume without user
                    // action.
                    RxDownload.start(url).subscribe()
                }
            }
    }

    private fun requestInstallPermission() {
        // Below 8.0 no per-app install permission exists, so install runs directly. From 8.0 on,
        // canRequestPackageInstalls decides whether to ask first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//8.0判断
            val canInstall = Fast4Android.getCONTEXT().packageManager.canRequestPackageInstalls()
            if (canInstall) {
                install()
            } else {
                if (fragment == null) {
                    activity!!.requestPermissions(
                        arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
                        INSTALL_PACKAGES_REQUEST_CODE
                    )//请求安装未知应用来源的权限
                } else {
                    fragment!!.requestPermissions(
                        arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES),
                        INSTALL_PACKAGES_REQUEST_CODE
                    )//请求安装未知应用来源的权限
                }
            }
        } else {
            install()
        }
    }

    /**
     * Acts only on 8.0 or later and only for INSTALL_PACKAGES_REQUEST_CODE. Other request codes
     * pass through untouched, so the host can forward all of its results here.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
                // An empty grantResults counts as a denial, like an explicit refusal. Either way
                // the user is sent to the unknown-sources settings page for this package.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    install()
                } else {
                    ToastUtil.S("允许未知来源APP安装权限获取失败，请手动打开")
                    //将用户引导至安装未知应用界面。
                    val packageURI = Uri.parse("package:" + Fast4Android.getCONTEXT().packageName)
                    val intent = Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        packageURI
                    )
                    if (fragment == null) {
                        activity!!.startActivityForResult(
                            intent,
                            INSTALL_PACKAGES_REQUEST_CODE
                        )
                    } else {
                        fragment!!.startActivityForResult(intent, INSTALL_PACKAGES_REQUEST_CODE)
                    }
                }
            }
        }
    }

    /**
     * The extension is looked up by apkAddress, the same URL the mission was created with, so it
     * applies to the file just downloaded.
     */
    private fun install() {
        RxDownload.extension(apkAddress, ApkInstallExtension::class.java)
            .subscribe()
    }

    companion object {
        /**
         * This one code is used both for the permission request and for the settings activity
         * started after a denial.
         */
        private const val INSTALL_PACKAGES_REQUEST_CODE = 101
    }
}
