/*
 * Holds the state behind an order-reporting screen. setOrder must be called first: it stores the
 * order and formats the expected food-ready time. checkCondition then reads that order and the
 * rider location to post whether each reporting condition holds. reportCommon sends the chosen
 * report type for the same order to the server. The Boolean LiveData fields are written only with
 * postValue, so observers receive the updates asynchronously.
 */
package com.ellenia.chaomeng.module.detail

import android.app.Application
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.local.DialDao
import com.ellenia.chaomeng.data.local.DialDatabase
import com.ellenia.chaomeng.data.local.DialRecord
import com.ellenia.chaomeng.data.remote.ErrorService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.RxBroadcast
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.LazyThreadSafetyMode

class OrderReportModel(owner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, owner) {

    lateinit var orderDetail: RespOrderDetail

    /**
     * Maps view ids to report type codes, which reportCommon sends as strings; for example,
     * layoutDiningOutSlow is sent as "5".
     */
    val reportTypeId = mapOf(
        R.id.layoutDiningOutSlow to 5,
        R.id.layoutContractMerchantNotAllow to 6,
        R.id.tvBusinessLocationNotAllowed to 7,
        R.id.tvUserLocationNotAllowed to 8
    )

    /**
     * Created on first use from the NetworkManager component, so no network service is built until
     * a report is sent.
     */
    private val errorService: ErrorService by lazy {
        getComponentService(NetworkManager::class.java).getService(ErrorService::class.java)
    }

    /* app 数据持久化 */
    private val dialDao: DialDao by lazy(LazyThreadSafetyMode.NONE) {
        DialDatabase.getInstance(getApplication<Application>()).dialDao()
    }

    //位置
    val location = MutableLiveData<Pair<Double, Double>>()
    //商家是否有未出餐
    val merchantNotProductFood = MutableLiveData<Boolean>()
    //出餐时间
    var productFoodTime = ""
    //骑手是否到商家
    val nearMerchant = MutableLiveData<Boolean>()
    //是否联系了商家
    val callMerchant = MutableLiveData<Boolean>()
    //是否到达用户
    val nearUser = MutableLiveData<Boolean>()
    //是否取货
    val pickUp = MutableLiveData<Boolean>()

    fun setOrder(orderDetail: RespOrderDetail) {
        this.orderDetail = orderDetail

        // Uses prepareTime first, then placeOrderTime if that does not parse as a number of
        // milliseconds. If neither parses, it uses ten minutes from now.
        var time = orderDetail.prepareTime.toLongOrNull()
            ?: orderDetail.placeOrderTime.toLongOrNull()
            ?: (System.currentTimeMillis() + 10 * 60 * 1000)

        val nowCalendar = Calendar.getInstance()
        nowCalendar.time = Date()

        val targetCalendar = Calendar.getInstance()
        targetCalendar.time = Date(time)

        // The time counts as today only when its year, month and day of year all match the current
        // date.
        val isToDay = nowCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)
                && nowCalendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH)
                && nowCalendar.get(Calendar.DAY_OF_YEAR) == targetCalendar.get(Calendar.DAY_OF_YEAR)

        // A time today is shown as "HH:mm", for example "14:30". Any other day also shows the
        // date, as "yyyy-MM-dd HH:mm".
        productFoodTime = when (isToDay) {
            true -> SimpleDateFormat("HH:mm").format(time)
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm").format(time)
        }
    }

    /**
     * orderDetail is lateinit, so calling this before setOrder throws
     * UninitializedPropertyAccessException.
     */
    fun checkCondition() {
        val merchantLocation =
            LatLng(
                orderDetail.shopLat,
                orderDetail.shopLng
            )
        val myLocation = location.value
        //预计出餐已过时间
        if (orderDetail.state == 1) {
            val time = orderDetail.prepareTime.toLongOrNull()
                ?: orderDetail.placeOrderTime.toLongOrNull()
                ?: (System.currentTimeMillis() + 10 * 60 * 1000)
            if (System.currentTimeMillis() >= time) {
                merchantNotProductFood.postValue(true)
            }
        } else {
            merchantNotProductFood.postValue(false)
        }
        // The rider counts as near the merchant when the straight-line distance is under 300
        // meters. A null location always posts false.
        nearMerchant.postValue(myLocation != null && AMapUtils.calculateLineDistance(
            LatLng(myLocation.first, myLocation.second), merchantLocation
        ) < 300)

        // Looks up a saved dial record for this order's id. callMerchant becomes true only if a
        // record is emitted, and the result arrives after the rest of this method has posted its
        // values.
        dialDao.getDialRecordById(orderDetail.id.toString())
            .compose(flowableBindLifecycleWithSwitchSchedule())
            .subscribe(Consumer<DialRecord> {
                callMerchant.postValue(it != null)
            })

        val userLocation =
            LatLng(
                orderDetail.receiverLat,
                orderDetail.receiverLng
            )

        nearUser.postValue(myLocation != null && AMapUtils.calculateLineDistance(
            LatLng(myLocation.first, myLocation.second), userLocation
        ) < 300)

        // Goods count as picked up only when the order state is exactly 2.
        pickUp.postValue(orderDetail.state == 2)
    }

    fun reportCommon(activity: FragmentActivity, dialogFragment: DialogFragment, typeId: Int) {
        errorService.postErrorReport("", orderDetail.id.toString(), typeId.toString())
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object :
                ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
                // On success, the dialog is dismissed, the activity is finished, a toast is shown
                // and the report_order action is broadcast.
                override fun onSuccess(resp: BaseResponse<Any>) {
                    dialogFragment.dismissAllowingStateLoss()
                    activity.finish()
                    ToastUtil.S("报备成功")
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.report_order")
                }

                // On failure, the error is shown as a toast and the dialog is dismissed, but the
                // activity stays open.
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                    dialogFragment.dismissAllowingStateLoss()
                }
            })
    }
}
