/*
 * Opens the external Amap app in electric-bike riding navigation toward the given coordinates, or
 * shows a toast when that app is not installed. It also reports whether any location provider is
 * switched on. One lazily created instance is reached through getInstance. It holds no state
 * beyond the target package name, so its methods can be called in any order.
 */
package com.ellenia.chaomeng.utils

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri

import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.common.module.CommonModule
import com.zaldelor.common.utils.AppUtils

import io.github.evnevan.android.Fast4Android

class Amap {
    private val PACKAGE_AMAP = "com.autonavi.minimap"

    /**
     * Builds a VIEW intent for an amapuri openFeature URI. sourceApplication carries this app's
     * package name, and lat/lon are concatenated as given, so lat "30.1" and lon "120.2" end the
     * query with &lat=30.1&lon=120.2&dev=0.
     */
    fun cyclingNavigation(lat: String?, lon: String?) {
        if (AppUtils.isInstallApi(PACKAGE_AMAP)) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.addCategory("android.intent.category.DEFAULT")
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri = Uri.parse("amapuri://openFeature?featureName=OnRideNavi&" + "rideType=elebike&sourceApplication="
                    + AppUtils.packageName(CommonModule.applicationContext) + "&lat=" + lat + "&lon=" + lon + "&dev=0")
            intent.data = uri
            CommonModule.applicationContext.startActivity(intent)
        } else {
            CommonModule.applicationContext.centerToast("请安装高德地图")
        }
    }

    fun checkGps(): Boolean {
        val locationManager = Fast4Android.CONTEXT.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 判断GPS是否正常启动
        val gps: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 判断网络是否连接
        val network: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True when either GPS or network location is enabled, so a device with only network
        // location still passes.
        return gps || network
    }

    companion object {
        private val INSTANCE: Amap by lazy { Amap() }

        fun getInstance(): Amap = INSTANCE
    }
}
