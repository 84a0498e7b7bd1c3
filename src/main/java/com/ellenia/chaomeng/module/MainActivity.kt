/*
 * Runs the home screen: a three-tab pager of order lists with a sliding underline, a work-state
 * switch, order-count badges and an unread-message dot. initVariables builds the tab fragments
 * first, because initViewPager reads arr. It then wires the pager, starts the MainModel queries,
 * and subscribes to model LiveData and app broadcasts. The userWorkState observer drives most of
 * the screen: colours, selected states, badge visibility and which PageStateLayout view is shown.
 * GPS provider changes and the location button re-post that same value so the observer runs again.
 * Broadcast events refresh the visible tab, re-query counts or show dialogs on whichever activity
 * is on top.
 */
package com.ellenia.chaomeng.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.ui.AlertDialogFragment
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.common.ui.UpgradeDialogFragment
import com.ellenia.chaomeng.module.home.CompleteInformationDialogFragment
import com.ellenia.chaomeng.module.home.OrderListFragment
import com.ellenia.chaomeng.module.order.CancelOrderListActivity
import com.ellenia.chaomeng.module.order.TransformOrderRequestDialogFragment
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.notice.MessageActivity
import com.ellenia.chaomeng.module.road.RoadPlanningActivity
import com.ellenia.chaomeng.socket.WebSocketManager
import com.ellenia.chaomeng.thirdparty.XGPush
import com.ellenia.chaomeng.utilities.ActivityStackManager
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.view.TransferOrderDialog
import com.ellenia.chaomeng.widget.OrderCountTextView
import com.ellenia.chaomeng.widget.SortWindow
import com.ellenia.chaomeng.widget.StatusWindow
import com.gyf.barlibrary.ImmersionBar
import com.zaldelor.common.utils.AppUtils

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.widget.PageState
import io.github.evnevan.android.widget.PageStateLayout
import io.github.evnevan.pomelo.AndroidSubscriber
import io.reactivex.functions.Consumer

import com.zaldelor.common.manager.SecondLevelCache

/**
 * All clickable controls registered in subscribeOnUI share this activity as their listener, and
 * onClick dispatches on view id.
 */
class MainActivity : AbstractActivity<ViewDataBinding>(), View.OnClickListener {

    private val mainContainer: View by FindViewById(R.id.mainContainer)
    private val ivPersonal: ImageView by FindViewById(R.id.ivPersonal)
    private val tvStatusLabel: TextView by FindViewById(R.id.tvStatusLabel)
    private val ivGps: ImageView by FindViewById(R.id.ivGps)
    private val ivMessage: ImageView by FindViewById(R.id.ivMessage)
    private val messageDot: View by FindViewById(R.id.messageDot)
    private val tvWillGrabOrder: TextView by FindViewById(R.id.tvTodayAllOrder)
    internal val ivSort: ImageView by FindViewById(R.id.ivSort)
    private val tvWillGrabCount: OrderCountTextView by FindViewById(R.id.tvWillGrabCount)
    private val tvWillPickUpGood: TextView by FindViewById(R.id.tvCanceledOrder)
    private val tvWillPickUpGoodCount: OrderCountTextView by FindViewById(R.id.tvWillPickUpGoodCount)
    private val tvWillComplete: TextView by FindViewById(R.id.tvCanRequestOrder)
    private val tvWillCompleteCount: OrderCountTextView by FindViewById(R.id.tvWillCompleteCount)
    private val layoutCancelOrder: View by FindViewById(R.id.layoutCancelOrder)
    private val ivCloseOrderCancelNotice: View by FindViewById(R.id.ivCloseOrderCancelNotice)
    private val viewPager: ViewPager by FindViewById(R.id.viewPager)
    private val pageStateLayout: PageStateLayout by FindViewById(R.id.pageStateLayout)
    private val line: View by FindViewById(R.id.line)
    private val refreshButton: View by FindViewById(R.id.refreshButton)
    private val refreshButtonLayout: View by FindViewById(R.id.refreshButtonLayout)
    private val personalLayout: View by FindViewById(R.id.personalLayout)

    override fun getResId(): Int = R.layout.activity_main

    /**
     * ViewModelProviders returns the same MainModel for this activity across configuration
     * changes; lazy defers the lookup until initVariables first touches it.
     */
    val model: MainModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(MainModel::class.java)
    }

    override fun initVariables(savedInstanceState: Bundle?) {

        // Pads the header by the status-bar height so its content sits below the status bar.
        personalLayout.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)

        // Tab fragments in the same order as tabViews in initViewPager. Index 0 is the tab the
        // sort window re-sorts, and index 1 is the tab selected for trimen users.
        arr = arrayOf(
                OrderListFragment.newWhiteRefreshInstance(5, 1),
                OrderListFragment.newWhiteRefreshInstance(1),
                OrderListFragment.newWhiteRefreshInstance(2))

        initViewPager()
        initModel()

        // Observers are registered before userWorkState is seeded below, so the stored state
        // reaches the work-state observer once the activity is started.
        subscribeOnUI()

        LocationManager.getInstance().startLocation()

        model.userWorkState.value = UserRepository.getInstance().queryWorkState()

        // Push registration and the socket connection are started only when order notifications
        // are enabled in the stored user settings.
        if (UserRepository.getInstance().orderNotificationEnabled) {
            XGPush.getInstance().register()
            WebSocketManager.getInstance().init()
        }

        // Restores the underline offset saved in onSaveInstanceState, so the line stays under the
        // selected tab after recreation.
        savedInstanceState?.let {
            this.line.translationX = it.getFloat("translationX", 0f)
        }
    }

    private fun initModel() {
        // The page-state layout is handed to the model before any query runs.
        model.init(pageStateLayout)
        model.queryAppUpdateVersion()
        model.queryCurrentUserState()

        // Re-queries the unread count on every resume, so the message dot reflects changes made on
        // other screens.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                model.queryUnReadMessageCount()
            }
        })

        model.queryUserInfo()
    }

    private fun initViewPager() {
        val tabViews = arrayOf(tvWillGrabOrder, tvWillPickUpGood, tvWillComplete)
        // The limit equals the tab count, so all three list fragments stay alive instead of being
        // rebuilt on swipes.
        viewPager.offscreenPageLimit = arr.size
        // getItem returns instances from arr. After state restoration the adapter may instead hold
        // restored fragments, so other code looks up live tabs with instantiateItem rather than
        // arr.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return arr[position]
            }

            override fun getCount(): Int {
                return arr.size
            }

        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Runs for both swipes and tab taps, because tab clicks only change currentItem.
            override fun onPageSelected(p0: Int) {
                transferLine(tabViews[p0])
            }
        })

        // Each tab's tag holds its index, so one listener serves all three tabs.
        val listener = View.OnClickListener { view ->
            viewPager.currentItem = view.tag as Int
        }

        tabViews.forEachIndexed { index, view ->
            view.tag = index
            view.setOnClickListener(listener)
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that initVariables and onRestoreInstanceState read back.
        outState.putFloat("translationX", line.translationX)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.apply {
            line.translationX = getFloat("translationX", 0f)
        }
    }

    /**
     * Both positions are screen coordinates that already include the line's current translation,
     * so the move is relative to where the line is now. For example, with the line at x=40 and
     * width 60, and a tab at x=300 and width 200: finalTargetX = 300 + 100 - 30 = 370, so the line
     * moves by 330 and centres under the tab.
     */
    private fun transferLine(view: View) {
        val transX = IntArray(2).apply {
            line.getLocationOnScreen(this)
        }[0]

        val targetX = IntArray(2).apply {
            view.getLocationOnScreen(this)
        }[0]

        val finalTargetX = targetX + view.width / 2 - line.width / 2

        line.animate()
            .translationXBy((finalTargetX - transX).toFloat())
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(200)
            .start()
    }

    /**
     * The work-state label is dark (333333) while resting and white while working, the same
     * colours its drawables get.
     */
    private fun setStateTextColor(dark: Boolean) {
        tvStatusLabel.setTextColor(ContextCompat.getColor(this,
                if (dark) R.color.ui_undefined_color_333333 else R.color.ui_undefined_color_ffffff))
    }

    /**
     * A badge is shown only when its count is above zero and working is exactly true. A null count
     * or a null work state hides it. For example, count 3 with working false gives GONE.
     */
    private fun setCountVisible(textView: TextView, count: Int?, working: Boolean?) {
        if (count == null || count <= 0) {
            textView.visibility = View.GONE
        } else {
            if (working == true) {
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    /**
     * Assigned in initVariables before initViewPager reads its size.
     */
    lateinit var arr: Array<OrderListFragment>

    /**
     * Request code passed with the location-settings intent in onClick.
     */
    private val requestCodeLocation = 0x102

    private fun subscribeOnUI() {

        // Each location fix is cached under the "lat" and "lng" keys. The callback is tied to this
        // activity's lifecycle.
        LocationManager.getInstance().attachLifeCycleOwner(this) { lat: Double, lng: Double ->
            SecondLevelCache.get().put("lat", lat)
            SecondLevelCache.get().put("lng", lng)
        }

        // One subscription covers nine actions and branches on the intent action inside onSuccess.
        RxBroadcast(this).register(
                "com.ellenia.chaomeng.update_user_info",
                "com.ellenia.chaomeng.operate_order",
                "com.ellenia.chaomeng.order_cancel",
                "com.ellenia.chaomeng.order_cancel_ing",
                "com.ellenia.chaomeng.transform_order_request",
                "com.ellenia.chaomeng.transform_order_successful",
                "com.ellenia.chaomeng.transform_order_refuse",
                "com.ellenia.chaomeng.transform_order_pool_back",
                "com.ellenia.chaomeng.remain_time_notice"
        ).subscribe(object : AndroidSubscriber<Intent>() {
            override fun onSuccess(resp: Intent) {
                when (resp.action) {

                    "com.ellenia.chaomeng.operate_order" -> {
                        // A missing extra becomes -1, which matches no branch.
                        val type = resp.getIntExtra("operate_type", -1)
                        when (type) {
                            // 订单转单
                            6 -> {
                                TransferOrderDialog(this@MainActivity).show()
                            }
                        }
                    }

                    "com.ellenia.chaomeng.update_user_info" -> model.queryUserInfo()
                    "com.ellenia.chaomeng.order_cancel" -> {
                        // The dialog is added to the top activity in the stack, which may not be
                        // this one. Only FragmentActivity tops get it. commitAllowingStateLoss
                        // lets the add go through even after that activity has saved its state.
                        val activity = ActivityStackManager.getInstance().topOfTaskActivity
                        activity?.apply {
                            if (this is FragmentActivity) {
                                val transaction = this.supportFragmentManager.beginTransaction()
                                transaction.add(
                                        IOSStyleDialogFragment.newInstance(
                                                "",
                                                "当前有订单取消，是否前往查看？",
                                                "前往查看",
                                                null,
                                                { dialogFragment, view ->
                                                    dialogFragment.dismiss()
                                                    route(CancelOrderListActivity::class.java)
                                                }, null
                                        ), IOSStyleDialogFragment::class.java.name)
                                transaction.commitAllowingStateLoss()
                            }
                        }
                        // The cancel banner on this screen is shown even when no dialog could be
                        // added.
                        layoutCancelOrder.visibility = View.VISIBLE
                        return
                    }

                    "com.ellenia.chaomeng.transform_order_request" -> {
                        val activity = ActivityStackManager.getInstance().topOfTaskActivity
                        activity?.apply {
                            // A missing user name or order number becomes an empty string, while
                            // orderId is passed as read, possibly null.
                            val userName = resp.getStringExtra("user_name") ?: ""
                            val orderId = resp.getStringExtra("orderid")
                            val orderNo = resp.getStringExtra("orderno") ?: ""
                            if (activity is FragmentActivity) {
                                val transaction = activity.supportFragmentManager.beginTransaction()
                                transaction.add(
                                        TransformOrderRequestDialogFragment.newInstance(
                                                userName, orderId, orderNo
                                        ), TransformOrderRequestDialogFragment::class.java.name
                                )
                                transaction.commitAllowingStateLoss()
                            }
                        }
                    }

                    "com.ellenia.chaomeng.transform_order_successful",
                    "com.ellenia.chaomeng.order_cancel_ing",
                    "com.ellenia.chaomeng.transform_order_refuse",
                    "com.ellenia.chaomeng.transform_order_pool_back",
                    "com.ellenia.chaomeng.remain_time_notice" -> {
                        // Only the visible tab is refreshed. The fragment is taken from the
                        // adapter because after recreation the pager may hold restored fragments
                        // rather than the instances in arr.
                        val pagerAdapter = this@MainActivity.viewPager.adapter as FragmentStatePagerAdapter
                        // instantiateItem returns the fragment the adapter already holds for the
                        // current position. The refresh runs only while that fragment is attached.
                        val fragment = pagerAdapter.instantiateItem(this@MainActivity.viewPager,
                                this@MainActivity.viewPager.currentItem) as OrderListFragment
                        if (fragment.isAdded && !fragment.isDetached) {
                            fragment.refreshWithSort()
                        }
                    }

                }

            }
        })

        model.userInfo.observe(this, Observer {
            // The completion dialog appears unless the user is self-delivery, is a trimen user, or
            // has the activated state string.
            val userState = UserRepository.getInstance().queryUserState()
            if (!UserRepository.getInstance().isSelfDelivery()
                    && !UserRepository.getInstance().isTrimenUser() && "已激活" != userState) {
                CompleteInformationDialogFragment.newMainNoticeInstance()
                        .showAllowingStateLoss(supportFragmentManager, CompleteInformationDialogFragment::class.java.name)
            }

            // Trimen users are switched to the second tab each time user info arrives.
            if (UserRepository.getInstance().isTrimenUser()) {
                viewPager.currentItem = 1
            }
        })

        model.appVersion.observe(this, Observer { version ->
            val versionStr = AppUtils.versionName(Fast4Android.getCONTEXT())

            if (version != null) {
                // The upgrade dialog appears only when the server's apkNo is newer than the
                // installed version name. The second argument is true only when isUpdate equals
                // "1".
                if (AppUtils.isNewerVersion(version.apkNo, versionStr)) {
                    UpgradeDialogFragment.newInstance(
                            version.content,
                            version.isUpdate == "1",
                            version.apkNo, version.apkAddress
                    ).show(supportFragmentManager, UpgradeDialogFragment::class.java.name)
                }
            }
        })

        // A null value is handled as resting in every branch below.
        model.userWorkState.observe(this, Observer <Boolean> { b ->
            refreshButtonLayout.visibility = if (b == true) View.VISIBLE else View.GONE
            ivSort.visibility = if (b == true) View.VISIBLE else View.GONE
            tvStatusLabel.text = if (b == true) "开工中" else "休息中"

            if (b == true) {
                setStateTextColor(false)
            } else {
                setStateTextColor(true)
            }

            // Selected is true while resting, so selector backgrounds on these views switch with
            // the work state.
            mainContainer.isSelected = b != true
            ivPersonal.isSelected = b != true
            line.isSelected = b != true

            val drawableColor = if (b == true) {
                ContextCompat.getColor(this@MainActivity, R.color.ui_undefined_color_ffffff)
            } else {
                ContextCompat.getColor(this@MainActivity, R.color.ui_undefined_color_333333)
            }

            // SRC_IN keeps each drawable's shape but replaces its colour with the label colour.
            // Empty compound slots are null and are skipped.
            tvStatusLabel.compoundDrawables.forEach {
                it?.let {
                    it.colorFilter = PorterDuffColorFilter(
                            drawableColor,
                            PorterDuff.Mode.SRC_IN)
                }
            }

            // Badge visibility depends on both counts and work state, so it is recomputed here
            // from the latest counts whenever the state changes.
            val response = model.orderCount.value

            setCountVisible(tvWillGrabCount, response?.waitGrabNo, model.userWorkState.value)
            setCountVisible(tvWillPickUpGoodCount, response?.waitPickNo, model.userWorkState.value)
            setCountVisible(tvWillCompleteCount, response?.waitDeliveryNo, model.userWorkState.value)
            // Three cases: working with GPS on shows the original content; working with GPS off
            // shows the no-network view, which holds btn_open_location; resting shows the no-data
            // view, which holds btnStart.
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            val enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)

            if (b == true && enabled) {
                model.pageState.setPageState(PageState.ORIGIN)
            } else if (b == true && !enabled) {
                model.pageState.setPageState(PageState.NO_NETWORK)
            } else {
                model.pageState.setPageState(PageState.NO_DATA)
            }
        })

        model.haveUnreadMessage.observe(this, Observer {
            messageDot.visibility = if (it == true) View.VISIBLE else View.GONE
        })


        model.orderCount.observe(this, Observer {
            // A null response leaves the badges unchanged.
            it?.apply {
                setCountVisible(tvWillGrabCount, waitGrabNo, model.userWorkState.value)
                setCountVisible(tvWillPickUpGoodCount, waitPickNo, model.userWorkState.value)
                setCountVisible(tvWillCompleteCount, waitDeliveryNo, model.userWorkState.value)

                // The text is set after visibility, using the same three counts.
                tvWillGrabCount.setText("${waitGrabNo}")
                tvWillPickUpGoodCount.setText("${waitPickNo}")
                tvWillCompleteCount.setText("${waitDeliveryNo}")

            }
        })


        model.noticeLiveData.observe(this, Observer { it ->
            it?.apply {
                // Each non-null notice is shown in a one-button alert dialog.
                AlertDialogFragment.newInstance("友情提示", this, "确定")
                        .show(supportFragmentManager,  AlertDialogFragment::class.java.name)
            } ?: let {
                throw NullPointerException()
            }
        })

        // Every refresh_order_count broadcast re-queries the counts, and the orderCount observer
        // then updates the badges. The subscription is disposed on destroy.
        val disposable = RxBroadcast(this)
                .register("com.ellenia.chaomeng.refresh_order_count")
                .subscribe(object : Consumer<Intent> {
                    override fun accept(intent: Intent) {
                        model.queryOrderCount()
                    }
                })

        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                disposable.dispose()
            }
        })

        ivGps.setOnClickListener(this)
        ivMessage.setOnClickListener(this)
        ivPersonal.setOnClickListener(this)
        tvStatusLabel.setOnClickListener(this)
        ivSort.setOnClickListener(this)

        // These buttons live inside the page-state layout's alternate views, so both views must
        // already exist when this runs, or the activity throws.
        pageStateLayout.mNoNetwork?.apply {
            findViewById<View>(R.id.btn_open_location).setOnClickListener(this@MainActivity)
        } ?: let {
            throw NullPointerException()
        }

        pageStateLayout.mNoDataView?.apply {
            findViewById<View>(R.id.btnStart).setOnClickListener(this@MainActivity)
        } ?: let {
            throw NullPointerException()
        }

        refreshButton.setOnClickListener(this)
        ivCloseOrderCancelNotice.setOnClickListener(this)
        layoutCancelOrder.setOnClickListener(this)

        // Reacts to GPS being toggled in system settings. While working, re-posting the unchanged
        // value runs the work-state observer again, so the page state follows the provider. While
        // resting, the event is ignored.
        val broadcast: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (model.userWorkState.value != true){
                    return
                }else{
                    model.userWorkState.postValue(model.userWorkState.value)
                }
            }
        }

        // Unregisters on destroy, pairing the registerReceiver call below.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                unregisterReceiver(broadcast)
            }
        })

        registerReceiver(broadcast, IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivMessage -> {
                route(MessageActivity::class.java)
            }

            R.id.ivGps -> {
                route(RoadPlanningActivity::class.java)
            }

            R.id.ivPersonal -> {
                route(PersonalActivity::class.java)
            }
            R.id.tvStatusLabel -> {
                // The state is read when the window opens, so the callback always requests the
                // opposite state together with the current city.
                val isWorking = model.userWorkState.value == true
                StatusWindow(this, model.userWorkState.value == true) {
                    val current = LocationManager.getInstance().currentCity
                    model.updateUserWorkingState(!isWorking, current)
                }.showAsDropDown(tvStatusLabel)
            }

            R.id.refreshButton -> {
                // Refreshes only the visible tab, through the adapter's live fragment, as the
                // broadcast handler does.
                val adapter = viewPager.adapter as FragmentStatePagerAdapter
                val fragment = adapter.instantiateItem(viewPager, viewPager.currentItem) as OrderListFragment
                if (!fragment.isDetached && fragment.isAdded) {
                    fragment.refreshWithSort()
                }
            }


            R.id.ivSort -> {
                // A tap while the window is open closes it. The arrow is flipped to 180 when it
                // opens and reset by the dismiss listener.
                if (!popWindow.isShowing) {
                    PopupWindowCompat.showAsDropDown(
                            popWindow,
                            tvWillGrabOrder, 0, 0,
                            Gravity.TOP)

                    ivSort.rotation = 180f
                } else {
                    popWindow.dismiss()
                }
            }

            R.id.ivCloseOrderCancelNotice -> {
                layoutCancelOrder.visibility = View.GONE
            }

            R.id.layoutCancelOrder -> {
                route(CancelOrderListActivity::class.java)
            }

            R.id.btn_open_location ->{
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
                val enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                // When GPS is off, the system location settings open. When GPS is already on,
                // re-posting the work state runs the observer again, which switches the page back
                // to the original content.
                if (!enabled){
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent,requestCodeLocation)
                }else{
                    model.userWorkState.postValue(model.userWorkState.value)
                }
            }

            R.id.btnStart -> {
                // Starts work from the no-data view, using the current city as the manual toggle
                // does.
                val current = LocationManager.getInstance().currentCity
                model.updateUserWorkingState(true, current)
            }
        }
    }

    /**
     * Created lazily on the first sort tap, starting from model.sortType. A new choice re-sorts
     * only the first tab, as held by the adapter, and is stored back into the model.
     */
    private val popWindow: SortWindow by lazy {
        val sortType = model.sortType
        SortWindow(this@MainActivity,sortType){
            val pagerAdapter = viewPager.adapter as FragmentStatePagerAdapter
            // Position 0 is fetched whatever tab is visible, and it is refreshed only if attached.
            val first = pagerAdapter.instantiateItem(viewPager, 0) as OrderListFragment
            if (!first.isDetached && first.isAdded) {
                first.refreshWithSort(it)
            }
            model.sortType = it
        }.apply {
            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Undoes the 180-degree flip applied in onClick when the window opens.
                    ivSort.rotation = 0f
                }
            })
        }
    }
}
