package com.ellenia.chaomeng.utils

import android.content.Context
import android.location.LocationManager
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import io.github.evnevan.android.Fast4Android

/**
 * Conversions between the search API's LatLonPoint and the map's LatLng, and the GPS check.
 */
object AMapUtil {

    /**
     * True when the GPS provider is switched on. Unlike Amap.checkGps, network location alone is
     * not enough: grabbing an order needs a satellite fix.
     */
    @JvmStatic
    fun isOPenGPS(): Boolean {
        val locationManager = Fast4Android.CONTEXT.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @JvmStatic
    fun convertToLatLng(point: LatLonPoint): LatLng = LatLng(point.latitude, point.longitude)

    /**
     * Converts a search result's path, keeping the order of the points. A null path gives an empty
     * list.
     */
    @JvmStatic
    fun convertArrList(points: List<LatLonPoint>?): ArrayList<LatLng> {
        val result = ArrayList<LatLng>(points?.size ?: 0)
        points?.forEach { result.add(convertToLatLng(it)) }
        return result
    }
}
