/*
 * Loads orders of request types 1 and 2 for the current location, merges them, rewrites their
 * state and transfer flags, and fills in minutes remaining until arrival. The merged list puts
 * cancelled orders first, then sorts by arrival time. loadOrderList keeps at most three of these,
 * reorders them by straight-line distance from the device, and publishes them through orderList
 * and orderCount.
 */
package com.ellenia.chaomeng.module.road

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.ellenia.chaomeng.data.entity.order.OrderItem
import com.ellenia.chaomeng.lanuch.provider.NetworkServiceProvider
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.order.AbstractOrderListModel
import io.reactivex.Observable

class RoadPlanningModel(lifecycleOwner: LifecycleOwner): AbstractOrderListModel(lifecycleOwner) {
    /**
     * 订单总数
     */
    val orderCount: MutableLiveData<Int> = MutableLiveData()

    override fun observableOperateNext(orderId: String, orderNo: String): Observable<List<OrderItem>> {
        // Maps each request type to the state written onto its state-9 orders, so type 2 turns
        // state 9 into "2".
        val map = mapOf(1 to 1, 2 to 2)

        // Without a current location no request is made and subscribers get an error instead.
        return currentLocation?.let { location ->
            Observable.fromIterable(listOf(1, 2))
                .flatMap { type ->
                    orderService.orderList(type.toString(),location.first,location.second,1,10).compose(NetworkServiceProvider.commonCompose(this))
                        .map { it.data.items?: arrayListOf() }
                        .map {
                            it.map {
                                // A state-9 order takes the number of the type it was fetched
                                // under, so later state checks see 1 or 2.
                                if (it.state.toInt() == 9) {
                                    it.state = map[type].toString()
                                }else{
                                    if (it.state.toInt() != 9){
                                        // Orders that are not in state 9 lose a transfer flag of
                                        // "1".
                                        if (it.isTransfer == "1"){
                                            it.isTransfer = "0"
                                        }
                                    }
                                }

                                // Converts the millisecond gap to whole minutes; an arrival
                                // 1,800,000 ms ahead gives 30, and a past arrival gives a negative
                                // value.
                                it.remainTimeInMin = ((it.arriveTime.toLong() - System.currentTimeMillis())/1000f/60).toInt()

                                it
                            }
                        }
                }.collect ({ arrayListOf<OrderItem>() }){ t1, t2 ->
                    t1.addAll(t2)
                }.map<List<OrderItem>> {
                    // Cancelled orders sort before active ones; within each group, earlier arrival
                    // comes first, and an unparsable arriveTime counts as 0.
                    it.sortWith(Comparator { o1, o2 ->
                        if (isOrderCancel(o1) && !isOrderCancel(o2)) {
                            return@Comparator -1
                        }
                        if (!isOrderCancel(o1) && isOrderCancel(o2)) {
                            return@Comparator 1
                        }
                        return@Comparator ((o1.arriveTime.toLongOrNull() ?: 0) - (o2.arriveTime.toLongOrNull() ?: 0)).toInt()
                    })
                    it
                }.toObservable()
        } ?: Observable.error(IllegalArgumentException("定位获取失败"))
    }

    /**
     * 订单是否取消
     */
    private fun isOrderCancel(orderItem: OrderItem): Boolean{
        // Any isCancel value other than "0" counts as cancelled.
        return !(orderItem.isCancel == "0")
    }

    override fun onOperateSuccessful(resp: List<OrderItem>) {
        orderList.update(resp)
        // Posts the size after the update, so observers see the count of the list just stored.
        orderCount.postValue(orderList.size)
    }

    fun loadOrderList(){
        // Empty ids are passed because this override ignores them.
        observableOperateNext("", "").subscribe(object : AndroidToastSubscriber<List<OrderItem>>(){
            override fun onSuccess(resp: List<OrderItem>) {
                refreshCompleteLiveData.postValue(null)
                resp.toMutableList().let {
                    // Caps the result at three, so five sorted orders keep only the first three.
                    val maxCount = if (it.size > 3) {
                        3
                    } else {
                        it.size
                    }
                    // Reorders the kept orders by nearest distance first.
                    it.subList(0, maxCount).sortedWith(Comparator { o1, o2 -> calculateDistance(o1) - calculateDistance(o2)}).toMutableList()
                }.let {
                    this@RoadPlanningModel.onOperateSuccessful(it)
                }
            }
        })
    }

    /**
     * 根据订单配送状态
     * 去计算的各条订单的距离（状态 0、1 到店铺，状态 2 到收货地址）
     */
    private fun calculateDistance(orderItem: OrderItem):Int{
       // Without a location every order scores 0, so the distance sort leaves them in their
       // earlier order.
       return LocationManager.getInstance().currentLocation?.let {
            // An unparsable or other state also scores 0.
            return when (orderItem.state.toIntOrNull()) {
                0, 1 -> {
                    val shopLat = orderItem.shopLat.toDouble()
                    val shopLng = orderItem.shopLng.toDouble()
                    AMapUtils.calculateLineDistance(LatLng(it.first, it.second), LatLng(shopLat, shopLng)).toInt()
                }
                2 -> {
                    val receiverLat = orderItem.receiverLat.toDouble()
                    val receiverLng = orderItem.receiverLng.toDouble()
                    return AMapUtils.calculateLineDistance(LatLng(it.first, it.second), LatLng(receiverLat, receiverLng)).toInt()
                }
                else -> 0
            }
        }?:0
    }
}
