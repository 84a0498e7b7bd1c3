/*
 * Loads the home screen's paged order list, filtered by an order status and an optional sort type,
 * and feeds it to a refresh/load-more adapter. Both onLoad and observableOperateNext go through
 * orderListObservable, which needs a current location, picks the delivery or order service by the
 * user's self-delivery flag, then normalizes each item's state and minutes remaining. A page-1
 * result replaces orderList through onOperateSuccessful; later pages are appended. setLoadStatus
 * and setSortType take effect only on the next request, and grab checks GPS and location
 * permission before passing to the base class.
 */
package com.ellenia.chaomeng.module.home

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ellenia.chaomeng.data.entity.order.OrderItem
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.lanuch.provider.NetworkServiceProvider
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.order.AbstractOrderListModel
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utils.AMapUtil
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.load.Pager
import io.github.evnevan.android.load.RefreshLoadListener
import io.github.evnevan.android.load.RefreshWithLoadMoreAdapter
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.exception.NoDataException
import io.reactivex.Observable

/**
 * 订单页数据处理
 */
class OrderModel(lifecycleOwner: LifecycleOwner) : AbstractOrderListModel(lifecycleOwner),
    RefreshLoadListener {
    /**
     * 订单状态
     */
    private var status: Int = 1
    /**
     * 排序类型
     */
    private var sortType: Int = -1

    /**
     * The status is sent as a string on every later request, and it also becomes the state given
     * to orders that arrive with state 9.
     */
    fun setLoadStatus(type: Int) {
        status = type
    }

    /**
     * -1 means the request is built without a sort argument; any other value is sent as its string
     * form.
     */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    /**
     * This is the same value 1 that observableOperateNext passes as the page index when it
     * reloads.
     */
    override fun defaultValue(): Any {
        return 1
    }

    /**
     * After an operation, only page 1 is reloaded, and needScrollTop is cleared first so that
     * onOperateSuccessful does not jump the list to the top.
     */
    override fun observableOperateNext(
        orderId: String,
        orderNo: String
    ): Observable<List<OrderItem>> {
        needScrollTop = false
        return orderListObservable(1)
    }

    /**
     * Replaces orderList with resp rather than appending, so it is used only for first-page
     * results.
     */
    override fun onOperateSuccessful(resp: List<OrderItem>) {
        refreshCompleteLiveData.postValue(null)
        orderList.update(resp)
        if (needScrollTop) scrollTopLiveData.postValue(null)
    }

    /**
     * Posted by grab when location permission is not granted.
     */
    val gpsDialogLiveData = MutableLiveData<Any?>()
    //是否需要滚动至顶部,
    var needScrollTop = true
    //滚动到顶部
    val scrollTopLiveData = MutableLiveData<Any?>()

    /**
     * With no location, the GPS broadcast is sent and the stream fails at once without a request.
     * Self-delivery with sortType -1 asks for 30 items per page; every other case asks for 50.
     */
    private fun orderListObservable(pageIndex: Int): Observable<List<OrderItem>> {
        // The property is copied to a local so the null check below smart-casts it to non-null for
        // the service calls.
        val currentLocation = this.currentLocation
        if (currentLocation == null) {
            //需要打开GPS定位
            RxBroadcast.sendBordCast(
                "com.ellenia.chaomeng.gps_location_not_effect"
            )
            return Observable.error(Exception("定位获取失败"))
        } else {
            return when (UserRepository.getInstance().isSelfDelivery()) {
                true -> {
                    when (sortType) {
                        -1 -> deliveryService.orderList(
                            status.toString(),
                            currentLocation.first,
                            currentLocation.second,
                            pageIndex,
                            30
                        )

                        else -> deliveryService.orderList(
                            status.toString(),
                            currentLocation.first,
                            currentLocation.second,
                            pageIndex,
                            50,
                            sortType.toString()
                        )
                    }
                }

                else -> {
                    when (sortType) {
                        -1 -> orderService.orderList(
                            status.toString(),
                            currentLocation.first,
                            currentLocation.second,
                            pageIndex,
                            50
                        )

                        else -> orderService.orderList(
                            status.toString(),
                            currentLocation.first,
                            currentLocation.second,
                            pageIndex,
                            50,
                            sortType.toString()
                        )
                    }
                }
            }.map {
                // Null items become an empty list, so the empty check in onLoad sees an empty page
                // instead of crashing.
                val result = if (it.data.items == null) ArrayList() else ArrayList(
                    it.data.items!!
                )
                result.forEach { item ->
                    when {
                        // A blank state becomes "10001" when isCancel is "1" and "10000"
                        // otherwise. This runs before the next map, which calls toInt on every
                        // state.
                        item.state.isBlank() && item.isCancel == "1" -> item.state =
                            10001.toString()

                        item.state.isBlank() && item.isCancel != "1" -> item.state =
                            10000.toString()
                    }
                }
                return@map result
            }.map { list ->
                //状态为9的订单转换为当前加载的状态
                val result = list.map { order ->
                    if (order.state.toInt() == 9) {
                        // The order is shown under the status being loaded, and transformOrder
                        // marks that its state was rewritten.
                        order.state = status.toString()
                        order.transformOrder = true
                    }
                    //arriveTime时间戳
                    order.remainTimeInMin = (((order.arriveTime.toLongOrNull()
                        ?: System.currentTimeMillis())
                            - System.currentTimeMillis()) / 1000F / 60).toInt()
                    // For example, an arriveTime 90,000 ms ahead gives 90000/1000/60 = 1.5, which
                    // truncates to 1. A missing or unparsable arriveTime gives 0, and a past time
                    // gives a negative count.
                    order
                }
                return@map ArrayList(result)
            }.compose(
                NetworkServiceProvider.commonCompose(
                    this@OrderModel
                )
            )
        }
    }

    /**
     * pageValue is captured here and used in doOnSuccess, so page-1 detection follows the page
     * that was requested.
     */
    override fun onLoad(adapters: RefreshWithLoadMoreAdapter, pager: Pager) {
        val pageValue = pager.value as Int
        orderListObservable(pageValue)
            .subscribe(object : RefreshWithLoadMoreAdapter.Subscriber<List<OrderItem>>(adapters) {
                override fun testRespEmpty(resp: List<OrderItem>): Boolean {
                    return resp.isEmpty()
                }

                override fun onSuccess(resp: List<OrderItem>) {
                    adapters.refreshEnabled(true)
                    adapters.loadMoreEnabled(true)

                    adapters.refreshComplete()
                    adapters.loadMoreComplete()

                    try {
                        // An empty page still goes through doOnSuccess, which clears the list when
                        // it is page 1. NoDataException is then thrown only to reach the catch
                        // below, which ends load-more.
                        if (testRespEmpty(resp)) {
                            //如果是初始化请求的话，则滚动至顶部
                            if ((pager.value == pager.defaultValue && orderList.isEmpty())) {
                                adapters.recyclerView.post {
                                    adapters.recyclerView.scrollToPosition(0)
                                }
                            }
                            doOnSuccess(resp, pager)
                            throw NoDataException()
                        }

                        if ((pager.value == pager.defaultValue && orderList.isEmpty())) {
                            adapters.recyclerView.post {
                                adapters.recyclerView.scrollToPosition(0)
                            }
                        }

                        doOnSuccess(resp, pager)
                    } catch (e: NoDataException) {
                        adapters.refreshEnabled(true)
                        adapters.loadMoreEnd()
                    }
                }

                // Page 1 replaces the list. Other pages append to a copy of orderList, so update
                // always receives a new list.
                override fun doOnSuccess(resp: List<OrderItem>, pager: Pager) {
                    if (pager.defaultValue is Int && pageValue == pager.defaultValue) {
                        onOperateSuccessful(resp)
                    } else {
                        orderList.update(orderList.toMutableList().apply {
                            addAll(resp)
                        })
                    }
                    super.doOnSuccess(resp, pager)
                }

                // Finishes the refresh and shows a load-more failure, so the user can retry either
                // way.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                    adapters.refreshComplete()
                    adapters.loadMoreAdapter.showLoadMoreFailed()
                }
            })
    }

    /**
     * If GPS is off, a toast is shown. If fine location permission is missing, the dialog LiveData
     * is posted instead. Only when both checks pass does the base grab run.
     */
    override fun grab(activity: AppCompatActivity, orderId: String, orderNo: String) {
        if (!AMapUtil.isOPenGPS()) {
            ToastUtil.S("请打开GPS获取定位")
            return
        }

        val checkSelfPermission = PermissionChecker.checkSelfPermission(
            Fast4Android.getCONTEXT(), android.Manifest.permission.ACCESS_FINE_LOCATION)
        if(PackageManager.PERMISSION_GRANTED != checkSelfPermission){
            gpsDialogLiveData.postValue(null)
            return
        }

        super.grab(activity, orderId, orderNo)
    }
}
