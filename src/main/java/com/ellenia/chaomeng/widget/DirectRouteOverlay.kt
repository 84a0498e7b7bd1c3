/*
 * Draws a single straight polyline between two points on an AMap through the RouteOverlay base.
 * The constructor stores the map and converts both endpoints. addToMap then builds the line
 * options with the given colour and dash setting, adds the start and end markers, and adds the
 * line.
 */
package com.ellenia.chaomeng.widget

import android.content.Context

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RideStep
import com.ellenia.chaomeng.utils.AMapUtil

class DirectRouteOverlay(
    context: Context,
    amap: AMap,
    start: LatLonPoint,
    end: LatLonPoint,
    private val color: Int,
    private val useDottedLine: Boolean
) : RouteOverlay(context) {

  private lateinit var mPolylineOptions: PolylineOptions
  private lateinit var rideStationDescriptor: BitmapDescriptor

  /**
   * Sets the base-class fields that addToMap later reads.
   */
  init {
    mAMap = amap
    startPoint = AMapUtil.convertToLatLng(start)
    endPoint = AMapUtil.convertToLatLng(end)
  }

  /**
   * Supplies the constructor colour, which initPolylineOptions reads back through rideColor.
   */
  override fun getRideColor(): Int {
    return color
  }

  /**
   * 添加线路
   */
  fun addToMap() {
    initPolylineOptions()
    // Any failure is printed and swallowed, leaving whatever was already added on the map.
    try {
      // Only the two endpoints are added, so the route is one straight segment.
      mPolylineOptions.addAll(listOf(startPoint, endPoint))
      addStartAndEndMarker()
      showPolyline()
    } catch (e: Throwable) {
      e.printStackTrace()
    }
  }

  /**
   * 添加骑行路线
   */
  private fun addRidePolyLines(rideStep: RideStep) {
    mPolylineOptions.addAll(AMapUtil.convertArrList(rideStep.polyline))
  }

  /**
   * 初始化线路
   */
  private fun initPolylineOptions() {
    rideStationDescriptor = rideBitmapDescriptor
    mPolylineOptions = PolylineOptions()
    mPolylineOptions.isDottedLine = useDottedLine
    mPolylineOptions.color(rideColor).width(routeWidth)
  }

  /**
   * 显示线路
   */
  private fun showPolyline() {
    addPolyLine(mPolylineOptions)
  }

  private fun addRideStationMarkers(rideStep: RideStep, position: LatLng) {
  }
}
