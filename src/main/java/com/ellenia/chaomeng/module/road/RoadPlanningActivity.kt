/*
 * Shows the courier's open orders as routes and numbered markers on a map, with a bottom sheet
 * listing the same orders. The model loads the orders. When the model reports that a refresh is
 * complete, the map zooms to the first order and the routes are redrawn. Location changes of more
 * than 30 meters also redraw the routes, and three app broadcasts reload the list. The bottom
 * sheet's height follows the order count.
 */
package com.ellenia.chaomeng.module.road

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.vlayout.RoadPlanningAdapter
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.widget.UIMap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.gyf.barlibrary.ImmersionBar
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.pomelo.AndroidSubscriber

@StatusColor(isDarkMode = true, isFitSystem = false, isTrans = true)
class RoadPlanningActivity : AbstractActivity<ViewDataBinding>() {

  val map: UIMap by FindViewById(R.id.map)

  val model: RoadPlanningModel by lazy {
    ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(RoadPlanningModel::class.java)
  }

  private val resId: Int = R.layout.activity_road_planning

  lateinit var adapter: RoadPlanningAdapter
  lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

  /**
   * Point where the routes were last redrawn because of movement. It stays null until the first
   * location is read.
   */
  private var lastRouteLocation: LatLng? = null

  override fun getResId(): Int {
    return resId
  }

  /**
   * The observers are attached here before the first order load is requested.
   */
  override fun initVariables(savedInstanceState: Bundle?) {
    subscribeOnUI()
    initBottomSheet()
    initRecyclerView()
    model.loadOrderList()

    map.attachLifeCycleOwner(savedInstanceState, this) {
      if (map.myLocation != null) {
        val location = LatLng(map.myLocation!!.latitude, map.myLocation!!.longitude)
        // On the first reading the fix is stored as the last point, so the distance below is 0 and
        // no redraw happens.
        val last = lastRouteLocation ?: location.also { lastRouteLocation = it }
        // The distance is measured from the last stored point, so small steps add up. For example,
        // two 20 m moves in the same direction trigger a redraw on the second move.
        if (AMapUtils.calculateLineDistance(last, location) > 30) {
          lastRouteLocation = location
          onRefreshOrderList()
        }
      }
    }
    map.startLocation()
  }

  private fun subscribeOnUI() {
    model.orderCount.observe(this, Observer {
      val contentView = findViewById<View>(R.id.contentView)
      // A null or zero count shrinks the sheet to 28% of the screen height, the same as the peek
      // height, and shows the empty tip. On a 2000 px tall screen that is 560 px, against 1800 px
      // when there are orders.
      if (it == null || it == 0) {
        contentView.layoutParams.height = (resources.displayMetrics.heightPixels * 0.28f).toInt()
        findViewById<View>(R.id.tvEmptyTip).visibility = View.VISIBLE
      } else {
        contentView.layoutParams.height = (resources.displayMetrics.heightPixels * 0.9f).toInt()
        findViewById<View>(R.id.tvEmptyTip).visibility = View.GONE
      }
    })

    findViewById<View>(R.id.ivBack).apply {
      (layoutParams as CoordinatorLayout.LayoutParams).topMargin += ImmersionBar.getStatusBarHeight(this@RoadPlanningActivity)
      setOnClickListener {
        finish()
      }
    }
    model.refreshCompleteLiveData.observe(this, Observer {
      val orders = model.orderList

      if (orders.isEmpty()) {
        return@Observer
      }

      // The map waits 500 ms, then zooms to cover the first order's shop and receiver.
      map.postDelayed({
        val order = orders.first()
        map.zoomToSpanLevel(order.shopLat.toDouble(), order.shopLng.toDouble(), order.receiverLat.toDouble(), order.receiverLng.toDouble())
      }, 500)


      onRefreshOrderList()
    })

    // Any of these three broadcast actions reloads the order list.
    RxBroadcast(this)
            .register("com.ellenia.chaomeng.remain_time_notice", "com.ellenia.chaomeng.new_order", "com.ellenia.chaomeng.operate_order")
            .subscribe(object : AndroidSubscriber<Intent>() {
              override fun onSuccess(resp: Intent) {
                model.loadOrderList()
              }
            })
  }

  internal fun onRefreshOrderList() {
    val orders = model.orderList

    if (orders.isEmpty()) {
      return
    }

    // These arrays are sized for every order, but only orders in state 0, 1 or 2 fill them.
    // resIdList.size is the next free index. For example, states [0, 3, 2] give two points, and
    // colors[2] stays 0.
    val colors = IntArray(orders.size)
    val isEndPointReachArr = BooleanArray(orders.size)
    val points = mutableListOf<LatLonPoint>()
    val markerList = mutableListOf<MarkerOptions>()
    val resIdList = mutableListOf<Int>()

    orders.forEach { order ->
      val state = order.state.toIntOrNull()

      when (state) {
        // States 0 and 1 route to the shop with a blue marker. State 2 routes to the receiver with
        // an orange marker and sets the end-reached flag. A state that is missing or not a number
        // is skipped.
        0, 1 -> {
          colors[resIdList.size] = Color.parseColor("#3887F7")
          points.add(LatLonPoint(order.shopLat.toDouble(), order.shopLng.toDouble()))
          isEndPointReachArr[resIdList.size] = false
          resIdList.add(R.mipmap.ic_blue)
        }

        2 -> {
          colors[resIdList.size] = Color.parseColor("#FF951A")
          points.add(LatLonPoint(order.receiverLat.toDouble(), order.receiverLng.toDouble()))
          isEndPointReachArr[resIdList.size] = true
          resIdList.add(R.mipmap.ic_orange)
        }
      }
    }

    // Markers are built from last to first, so with 3 points the marker list holds the labels 3,
    // 2, 1.
    for (i in 0 until resIdList.size) {
      val j = resIdList.size - i - 1
      val markerOptionView = LayoutInflater.from(Fast4Android.getCONTEXT()).inflate(R.layout.item_map_maker, null, false).apply {
        findViewById<TextView>(R.id.tvIndex).text = (j + 1).toString()
        findViewById<ImageView>(R.id.imageView).setBackgroundResource(resIdList[j])
      }
      val marker = MarkerOptions()
              .position(LatLng(points[j].latitude, points[j].longitude))
              .icon(BitmapDescriptorFactory.fromView(markerOptionView))

      markerList.add(marker)
    }

    map.startDirectRouteSearch(null, points, colors, isEndPointReachArr, markerList)
  }

  private fun initBottomSheet() {
    val contentView = findViewById<View>(R.id.contentView)

    // The sheet cannot be hidden, so it can collapse to 28% but never disappear.
    bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.contentView)).apply {
      peekHeight = (resources.displayMetrics.heightPixels * 0.28f).toInt()
      isHideable = false
    }

    // The sheet starts at 90% of the screen height until the first order count arrives.
    contentView.layoutParams.height = (resources.displayMetrics.heightPixels * 0.9f).toInt()
  }

  private fun initRecyclerView() {
    findViewById<RecyclerView>(R.id.recyclerView).apply {
      this@RoadPlanningActivity.adapter = RoadPlanningAdapter(this@RoadPlanningActivity, model.orderList, model)
      layoutManager = LinearLayoutManager(applicationContext)
      adapter = this@RoadPlanningActivity.adapter
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The map's state is saved into the same bundle that attachLifeCycleOwner receives when the
    // activity is recreated.
    map.onSaveInstanceState(outState)
  }
}
