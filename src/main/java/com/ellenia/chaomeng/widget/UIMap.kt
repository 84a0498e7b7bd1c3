/*
 * Embeds an AMap map in a ConstraintLayout, overlays locate, refresh and zoom buttons on it, and
 * acts as the map's own location source. When the map activates the source, startLocation starts a
 * continuous location client. Each successful fix goes to onLocationChanged, which updates
 * myLocation and the position marker, notifies registered callbacks, and may re-plan a pending
 * ride route. Ride route results come back through onRideRouteSearched, which draws a
 * RideRouteOverlay. The host must call attachLifeCycleOwner so that lifecycle events reach the map
 * view through WrapperMap and reach the sensor helper, and it must forward onSaveInstanceState
 * itself.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.LocationSource.OnLocationChangedListener
import com.amap.api.maps.MapView
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.utilities.formatDistance
import com.orhanobut.logger.Logger

import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.utilities.ToastUtil

/**
 * One object serves as click listener, map listener, location source, location listener, route
 * listener and info window adapter, so every callback shares the fields below.
 */
class UIMap @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr),
        View.OnClickListener,
        AMap.OnMapLoadedListener,
        AMap.OnMapClickListener,
        LocationSource,
        AMapLocationListener,
        RouteSearch.OnRouteSearchListener,
        AMap.InfoWindowAdapter {

    /**
     * Bound in init from the inflated layout, so the layout must contain these ids.
     */
    val ivRoadLocation: View
    val ivRoadRefresh: View
    val ivZoomIn: View
    val ivZoomOut: View

    /**
     * Assigned exactly once, inside whichever branch of the map-type switch in init builds the
     * view.
     */
    val mapController: AMap
    /**
     * Lifecycle calls are routed through this wrapper so callers need not know which concrete map
     * view was built.
     */
    val mapView: WrapperMap

    /**
     * Reference point for the 20 m re-plan check in onLocationChanged; set from the first fix if
     * still null and reset by each startRouteSearch.
     */
    var routeStartLocation: LatLonPoint? = null
    /**
     * Pending destination; while non-null, a fix far enough from routeStartLocation triggers one
     * automatic ride search.
     */
    var routeEndLocation: LatLonPoint? = null

    var moveToMyLocation = false


    /**
     * Last drawn ride route, kept so the next result can remove it before drawing.
     */
    var rideRouteOverlay: RideRouteOverlay? = null

    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Set by activate and cleared by deactivate; onLocationChanged drops all fixes while it is
     * null.
     */
    private var onLocationChangeListener: OnLocationChangedListener? = null
    /**
     * Own-position marker; cleared by clear() so that the next fix re-creates it on the emptied
     * map.
     */
    private var locationMaker: Marker? = null
    /**
     * Callbacks added through attachLifeCycleOwner, run in registration order on every successful
     * fix.
     */
    private val locationChangedListeners = arrayListOf<(AMapLocation) -> Unit>()

    /**
     * Default zoom applied when the map loads and by the locate and refresh buttons.
     */
    private val zoomLevel = 15

    /**
     * Created on first use, either from a lifecycle event or when the first position marker is
     * handed to it.
     */
    val sensorHelper: SensorEventHelper by lazy { SensorEventHelper(context) }

    /**
     * Last successful fix; null until the first one arrives, and several methods do nothing while
     * it is null.
     */
    var myLocation: LatLng? = null

    /**
     * Colour for ride overlays; startRouteSearch overwrites it with each request's colour.
     */
    var rideRouteColor: Int = Color.parseColor("#537edc")

    /**
     * Built with the application context on first search; its results come back to this view's
     * route callbacks.
     */
    private val routeSearch: RouteSearch by lazy {
        RouteSearch(context.applicationContext).also {
            it.setRouteSearchListener(this@UIMap)
        }
    }

    init {
        // Inflated with attachToRoot true, so the buttons exist as children before the
        // findViewById calls below.
        LayoutInflater
                .from(context)
                .inflate(R.layout.ui_layout_map, this, true)

        ivRoadLocation = findViewById(R.id.ivRoadLocation)
        ivRoadRefresh = findViewById(R.id.ivRoadRefresh)
        ivZoomIn = findViewById(R.id.ivZoomIn)
        ivZoomOut = findViewById(R.id.ivZoomOut)

        ivZoomIn.setOnClickListener(this)
        ivZoomOut.setOnClickListener(this)
        ivRoadRefresh.setOnClickListener(this)
        ivRoadLocation.setOnClickListener(this)


        // Buttons default to visible and the map type defaults to 0 when the attributes are
        // absent.
        val a = context.obtainStyledAttributes(attrs, R.styleable.UIMap)
        val visibleLocate = a.getBoolean(R.styleable.UIMap_visibleLocate, true)
        val visibleRefresh = a.getBoolean(R.styleable.UIMap_visibleRefresh, true)
        val visibleZoomController = a.getBoolean(R.styleable.UIMap_visibleZoomController, true)
        val mapType = a.getInt(R.styleable.UIMap_map_type, 0)
        a.recycle()

        // Type 0 (MAP) builds a MapView and type 1 (TEXTUREMAP) builds a TextureMapView; any other
        // value throws. When LocationManager has a cached location, the camera starts there at
        // zoom 10 with no tilt or bearing.
        val mapView = when (mapType) {
            0 -> {
                val currentLocation = LocationManager.getInstance().currentLocation
                if (currentLocation != null) {
                    MapView(context, AMapOptions().apply { camera(CameraPosition(LatLng(currentLocation.first, currentLocation.second), 10f, 0f, 0f)) }).also {
                        mapController = it.map
                    }
                } else {
                    MapView(context).also {
                        mapController = it.map
                    }
                }
            }
            1 -> {
                val currentLocation = LocationManager.getInstance().currentLocation
                if (currentLocation != null) {
                    TextureMapView(context, AMapOptions().apply { camera(CameraPosition(LatLng(currentLocation.first, currentLocation.second), 10f, 0f, 0f)) }).also {
                        mapController = it.map
                    }
                } else {
                    TextureMapView(context).also {
                        mapController = it.map
                    }
                }
            }
            else -> throw IllegalArgumentException("not support map type")
        }
        // Inserted at index 0 so the map is drawn beneath the inflated buttons.
        addView(mapView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        this.mapView = WrapperMap(mapView)

        // A false attribute hides the control with GONE, so it takes up no space.
        ivRoadLocation.setVisible(visibleLocate)
        ivRoadRefresh.setVisible(visibleRefresh)
        findViewById<View>(R.id.zoomLayout).setVisible(visibleZoomController)

        mapController.setInfoWindowAdapter(this)
        mapController.setOnMapLoadedListener(this)
        mapController.setOnMapClickListener(this)
        mapController.setLocationSource(this)
        // The SDK's own locate button is turned off because ivRoadLocation replaces it; enabling
        // my-location makes the map call activate.
        mapController.uiSettings.isMyLocationButtonEnabled = false
        mapController.isMyLocationEnabled = true
        mapController.myLocationStyle = MyLocationStyle()
                .myLocationType(4)
        mapController.uiSettings.isZoomControlsEnabled = false
        mapController.uiSettings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
    }

    companion object {
        const val MAP = 0
        const val TEXTUREMAP = 1
    }

    /**
     * Builds the bubble text from the straight-line distance between the marker and myLocation,
     * passed through formatDistance; without a fix the distance part is empty.
     */
    override fun getInfoWindow(maker: Marker): View {
        val textView = TextView(context)

        textView.apply {
            setTextColor(ContextCompat.getColor(context, R.color.ui_undefined_color_ffffff))
            setPadding(8.dp2px(), 4.dp2px(), 8.dp2px(), 4.dp2px())
            setBackgroundResource(R.drawable.item_marker_background)
            val distance = if (myLocation != null) {
                formatDistance(AMapUtils.calculateLineDistance(maker.position, myLocation))
            } else {
                ""
            }
            text = "距离你$distance"
        }
        return textView
    }

    /**
     * No contents view is supplied; the whole window comes from getInfoWindow.
     */
    override fun getInfoContents(maker: Marker): View? {
        return null
    }

    /**
     * A member extension, so it can only be used inside this class.
     */
    fun View.setVisible(visible: Boolean) {
        this@setVisible.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Locate and refresh keep the current camera centre and reset zoom to 15, and locate also
     * (re)starts location. The zoom buttons change the zoom by one step, for example from 12.5 to
     * 13.5 or 11.5.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivRoadLocation -> {
                val cameraPosition = mapController.cameraPosition
                mapController.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(cameraPosition.target, zoomLevel.toFloat())
                )
                startLocation()

            }
            R.id.ivRoadRefresh -> {
                val cameraPosition = mapController.cameraPosition
                mapController.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(cameraPosition.target, zoomLevel.toFloat())
                )
            }
            R.id.ivZoomIn -> {
                val cameraPosition = mapController.cameraPosition
                mapController.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(cameraPosition.target, cameraPosition.zoom + 1)
                )
            }
            R.id.ivZoomOut -> {
                val cameraPosition = mapController.cameraPosition
                mapController.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(cameraPosition.target, cameraPosition.zoom - 1)
                )
            }
            else -> {
            }
        }
    }

    /**
     * This class only issues ride queries, so bus, drive and walk results get no handling.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
    }

    override fun onMapClick(latlng: LatLng) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }

    /**
     * Keeps the map's listener, which gates onLocationChanged, and then starts or resumes the
     * location client.
     */
    override fun activate(listener: OnLocationChangedListener) {
        onLocationChangeListener = listener
        startLocation()
    }


    /**
     * Stops and destroys the client and clears the reference, so a later startLocation builds a
     * fresh client. The ON_DESTROY observer also calls this.
     */
    override fun deactivate() {
        onLocationChangeListener = null
        if (mLocationClient != null) {
            mLocationClient!!.stopLocation()
            mLocationClient!!.onDestroy()
        }
        mLocationClient = null
    }

    /**
     * Sets only the zoom; the camera centre stays where the constructor placed it.
     */
    override fun onMapLoaded() {
        mapController.moveCamera(
                CameraUpdateFactory.zoomTo(zoomLevel.toFloat())
        )
    }

    /**
     * Error code 0 marks a successful fix. Callbacks run before myLocation is updated, and the
     * camera follows only when an earlier fix exists, so the first fix does not animate.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (onLocationChangeListener != null && aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                locationChangedListeners.forEach {
                    it.invoke(aMapLocation)
                }
                if (myLocation != null) {
                    animateCamera(aMapLocation)
                }
                myLocation = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                if (locationMaker == null) {
                    // The first fix creates the marker and hands it to the sensor helper; later
                    // fixes only move it.
                    locationMaker = addMarker(myLocation!!, R.mipmap.ic_location_my)
                    sensorHelper.setCurrentMarker(locationMaker)
                } else {
                    locationMaker!!.position = myLocation
                }
                if (routeStartLocation == null) {
                    routeStartLocation = LatLonPoint(myLocation!!.latitude, myLocation!!.longitude)
                }
                if (routeEndLocation != null) {
                    //当myLocation与原始的位置距离超过一定值的时候规划路线
                    if (AMapUtils.calculateLineDistance(LatLng(routeStartLocation!!.latitude, routeStartLocation!!.longitude), myLocation!!) > 20) {
                        startRouteSearch(routeEndLocation!!, rideRouteColor)
                        // startRouteSearch has just stored the endpoint again, so clearing it here
                        // limits re-planning to one automatic search per explicit request.
                        routeEndLocation = null
                    }
                }
            } else {
                // A failure shows a toast and logs the error code and message; myLocation keeps
                // its last value.
                val errText = "定位失败," + aMapLocation.errorCode + ": " + aMapLocation.errorInfo
                ToastUtil.S("定位失败，请检查定位服务")
                Logger.d(errText)
            }
        }
    }


    /**
     * The zoom is chosen to fit the given box, but the camera centres on myLocation rather than on
     * the box. Nothing happens without a fix.
     */
    fun zoomToSpanLevel(leftUpperLat: Double, leftUpperLng: Double, rightDownLat: Double, rightDownLng: Double) {
        if (myLocation != null) {
            val zoomLevel = mapController.getZoomToSpanLevel(
                    LatLng(leftUpperLat, leftUpperLng),
                    LatLng(rightDownLat, rightDownLng)
            )
            mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, zoomLevel))
        }
    }

    /**
     * The client is built only once, with high-accuracy continuous fixes every 500 ms. Later calls
     * only restart it when it has been stopped.
     */
    fun startLocation() {
        if (mLocationClient == null) {
            mLocationOption = AMapLocationClientOption()
            mLocationClient = AMapLocationClient(context)
            //设置定位监听
            mLocationClient!!.setLocationListener(this)
            //设置为高精度定位模式
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //持续定位
            mLocationOption!!.isOnceLocation = false
            //定位间隔
            mLocationOption!!.interval = 500
            mLocationClient!!.setLocationOption(mLocationOption)
            mLocationClient!!.startLocation()
        } else if (mLocationClient != null && !mLocationClient!!.isStarted) {
            mLocationClient!!.startLocation()
        }
    }

    /**
     * The host must call this from its own state saving; no lifecycle observer forwards it.
     */
    fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Public entry point that wraps a latitude and longitude for addMarker.
     */
    fun addMaker(lat: Double, lng: Double, resId: Int): Marker {
        return addMarker(LatLng(lat, lng), resId)
    }

    /**
     * The icon is decoded from resources on each call. Anchor (1, 1) places the icon's
     * bottom-right corner on the point.
     */
    private fun addMarker(point: LatLng, resId: Int): Marker {
        return mapController.addMarker(
                MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, resId)))
                        .anchor(1.toFloat(), 1.toFloat())
        )
    }

    /**
     * Each call adds another observer, and another callback when one is given, so it should be
     * called once per owner. savedInstanceState is captured for the ON_CREATE handler, which still
     * runs if the owner is already past CREATED when the observer is added.
     */
    fun attachLifeCycleOwner(
            savedInstanceState: Bundle?,
            lifecycleOwner: LifecycleOwner,
            listener: ((AMapLocation) -> Unit)? = null
    ) {
        listener?.let {
            locationChangedListeners += it
        }
        lifecycleOwner.lifecycle.addObserver(
                object : LifecycleObserver {

                    // The sensor is registered on both create and resume, but unregistered only on
                    // destroy.
                    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
                    fun onCreate() {
                        sensorHelper.registerSensorListener()
                        mapView.onCreate(savedInstanceState)
                    }

                    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
                    fun onDestroy() {
                        sensorHelper.unRegisterSensorListener()
                        sensorHelper.setCurrentMarker(null)
                        mapView.onDestroy()
                        deactivate()
                    }

                    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
                    fun onResume() {
                        sensorHelper.registerSensorListener()
                        mapView.onResume()
                    }

                    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
                    fun onPause() {
                        mapView.onPause()
                    }
                }
        )
    }

    /**
     * Duration 0 moves the centre to the fix at once and keeps the current zoom.
     */
    fun animateCamera(myLocation: AMapLocation) {
        mapController.animateCamera(
                CameraUpdateFactory.changeLatLng(LatLng(myLocation.latitude, myLocation.longitude)),
                0,
                null
        )
    }


    /**
     * Stores the colour, endpoint and current position as the new start. Without a fix no query is
     * sent: the first later fix becomes the start, and a search runs only after the device moves
     * more than 20 m from it.
     */
    fun startRouteSearch(endPoint: LatLonPoint, color: Int) {
        rideRouteColor = color

        routeStartLocation = if (myLocation != null) LatLonPoint(myLocation!!.latitude, myLocation!!.longitude) else null
        routeEndLocation = endPoint

        if (myLocation != null) {
            val fromAndTo = RouteSearch.FromAndTo(
                    LatLonPoint(myLocation!!.latitude, myLocation!!.longitude), endPoint
            )
            val rideRouteQuery = RouteSearch.RideRouteQuery(fromAndTo)
            routeSearch.calculateRideRouteAsyn(rideRouteQuery)
        }
    }

    /**
     * Clears the map first, even when it then returns for lack of a fix. colors, linePotions and
     * makers must each have at least list.size entries. Example: list [A, B] draws start→A and
     * A→B, adds makers[0] and makers[1], and shows the info window only on makers[1].
     */
    fun startDirectRouteSearch(startPoint: LatLonPoint? = null, list: List<LatLonPoint>, colors: IntArray, linePotions: BooleanArray, makers: List<MarkerOptions>) {
        clear()
        if (myLocation == null) return

        // Falls back to the current fix when no start point is given.
        var sp = startPoint ?: LatLonPoint(myLocation!!.latitude, myLocation!!.longitude)

        for (index in 0 until list.size) {

            val pair = if (index != 0) {
                list[index - 1].to(list[index])
            } else {
                sp.to(list[index])
            }

            if (index == list.size - 1) {
                mapController.addMarker(makers[index]).showInfoWindow()
            } else {
                mapController.addMarker(makers[index])
            }

            val overlay = DirectRouteOverlay(
                    context,
                    mapController,
                    pair.first,
                    pair.second,
                    colors[index],
                    linePotions[index])
            overlay.setNodeIconVisibility(false)
            overlay.addToMap()
        }
    }

    /**
     * The previous overlay is removed before the error code is checked, so a failed search still
     * clears the old route. Code 1000 is success; only the first path is drawn, and the camera
     * zooms to fit it.
     */
    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        if (rideRouteOverlay != null) {
            rideRouteOverlay!!.removeFromMap()
        }
        if (errorCode == 1000) {
            if (result?.paths != null) {
                if (result.paths.size > 0) {
                    val ridePath = result.paths[0]
                    val rideRouteOverlay = RideRouteOverlay(
                            context,
                            mapController,
                            ridePath,
                            result.startPos,
                            result.targetPos,
                            rideRouteColor
                            , false)
                    rideRouteOverlay.setNodeIconVisibility(false)
                    rideRouteOverlay.addToMap()
                    rideRouteOverlay.zoomToSpan()
                    this@UIMap.rideRouteOverlay = rideRouteOverlay
                } else {
                    ToastUtil.S("暂无路径规划结果")
                }
            } else {
                ToastUtil.S("暂无路径规划结果")
            }
        } else {
            ToastUtil.S("搜索错误 error code : $errorCode")
        }
    }


    /**
     * Removes all markers and overlays from the map; locationMaker is reset so that the next fix
     * adds a new position marker.
     */
    fun clear() {
        mapController.clear(true)
        locationMaker = null
    }

    /**
     * Each method checks for TextureMapView first and then MapView; any other view type is
     * ignored.
     */
    class WrapperMap(val view: View) {

        fun onCreate(savedInstanceState: Bundle?) {
            when (view) {
                is TextureMapView -> view.onCreate(savedInstanceState)
                is MapView -> view.onCreate(savedInstanceState)
            }
        }

        fun onSaveInstanceState(savedInstanceState: Bundle) {
            when (view) {
                is TextureMapView -> view.onSaveInstanceState(savedInstanceState)
                is MapView -> view.onSaveInstanceState(savedInstanceState)
            }
        }

        fun onDestroy() {
            when (view) {
                is TextureMapView -> view.onDestroy()
                is MapView -> view.onDestroy()
            }
        }

        fun onResume() {
            when (view) {
                is TextureMapView -> view.onResume()
                is MapView -> view.onResume()
            }
        }

        fun onPause() {
            when (view) {
                is TextureMapView -> view.onPause()
                is MapView -> view.onPause()
            }
        }
    }
}
