/*
 * Keeps one process-wide AMap location client running in continuous high-accuracy mode and passes
 * each successful fix to the registered callbacks. startLocation creates the client on first use
 * and afterwards only restarts it. onLocationChanged records the fix, city and address, then calls
 * each listener with latitude and longitude. attachLifeCycleOwner ties a callback to a
 * LifecycleOwner: each ON_RESUME restarts location, and ON_DESTROY removes that callback and tears
 * down the shared client, so the next startLocation builds a new one.
 */
package com.ellenia.chaomeng.module.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.orhanobut.logger.Logger

import io.github.evnevan.android.Fast4Android

class LocationManager : AMapLocationListener {
    companion object {

        /**
         * Created once, on the first getInstance call, and shared by every caller.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationManager() }

        @JvmStatic
        fun getInstance(): LocationManager {
            return INSTANCE
        }
    }


    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    private var lastFix: AMapLocation? = null
    /**
     * Entries may be null; they are invoked with a safe call, so a null entry is skipped.
     */
    private val listeners = ArrayList<((Double, Double) -> Unit)?>()

    var currentCity: String? = null
        private set

    private var currentAddress: String = ""
    /**
     * Stays empty until the first successful fix. A failed fix does not clear it.
     */
    val address: String
        get() = currentAddress
    /**
     * 开始定位
     */
    fun startLocation(duration: Long = 1000L) {
        if (mLocationClient == null) {
            mLocationOption =
                AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    isOnceLocation = false
                    // Interval is in milliseconds, so the default 1000 asks for a fix about once a
                    // second.
                    interval = duration
                }

            mLocationClient = AMapLocationClient(Fast4Android.getCONTEXT()).apply {
                setLocationListener(this@LocationManager)
                setLocationOption(mLocationOption)
                startLocation()
            }
        } else {
            // The existing option is reused here, so a duration passed on this path does not
            // change the interval.
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation) {
        if (aMapLocation.errorCode == 0) {
            //可在其中解析aMapLocation获取相应内容。

            lastFix = aMapLocation
            currentCity = aMapLocation.city
            currentAddress = aMapLocation.address
            listeners.forEach {
                it?.invoke(aMapLocation.latitude, aMapLocation.longitude)
            }
        } else {
            //定位失败
            currentCity = null
            // Only currentCity is cleared on failure. lastFix and address keep the previous fix,
            // so currentLocation still returns old coordinates.
            Logger.d("定位失败,${aMapLocation.errorCode}: ${aMapLocation.errorInfo}")
        }
    }

    /**
     * Returns null until the first fix with a zero errorCode arrives.
     */
    val currentLocation: Pair<Double, Double>?
        get() = lastFix?.let { Pair(it.latitude, it.longitude) }

    /**
     * 将监听与生命周期相绑定
     */
    fun attachLifeCycleOwner(lifecycleOwner: LifecycleOwner, listener: (Double, Double) -> Unit) {
        listeners.add(listener)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // Destroys the shared client even while other listeners are still registered. They
                // receive no fixes until a later startLocation.
                mLocationClient?.apply {
                    stopLocation()
                    onDestroy()
                }
                mLocationClient = null
                mLocationOption = null

                listeners.remove(listener)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Uses the default 1000 ms interval, whatever duration was used before.
                this@LocationManager.startLocation()
            }
        })
    }

}
