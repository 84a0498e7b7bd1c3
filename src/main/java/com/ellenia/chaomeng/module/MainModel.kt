/*
 * Loads the current user's work state, profile, unread-message flag, app version info and order
 * counts from remote services, and publishes each result into its own LiveData field. Work state
 * and profile are also saved to UserRepository. Every request is bound to the lifecycle through
 * observableBindLifecycleWithSwitchSchedule before subscribing. A working state from
 * queryCurrentUserState triggers queryOrderCount. updateUserWorkingState reads the last loaded
 * orderCount, so its pending-order check only counts orders that have already been fetched.
 */
package com.ellenia.chaomeng.module

import android.app.Application

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.edition.RespCheckVersion
import com.ellenia.chaomeng.data.entity.notice.RespNotice
import com.ellenia.chaomeng.data.entity.order.RespOrderCount
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.data.remote.EditionService
import com.ellenia.chaomeng.data.remote.NoticeService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.RingManager

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.databinding.PageStateObservable
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.android.widget.PageState
import io.github.evnevan.android.widget.PageStateLayout
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

/**
 * The base class gets the global context from Fast4Android, cast to Application, plus the
 * lifecycle owner that the requests bind to.
 */
class MainModel(lifecycleOwner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, lifecycleOwner) {
    companion object {
        /**
         * Server work-state codes: 3 means working and 2 means resting. Any other value is treated
         * as not working.
         */
        const val STATUS_WORKING = 3
        const val STATUS_RESTING = 2
    }


    /**
     * This is only set by init, so reading it before init throws.
     */
    lateinit var pageState: PageStateObservable

    /**
     * Each service is resolved from NetworkManager on first use and then reused.
     */
    private val userService by lazy { getComponentService(NetworkManager::class.java).getService(UserService::class.java) }
    private val noticeService by lazy { getComponentService(NetworkManager::class.java).getService(NoticeService::class.java) }
    private val editionService by lazy { getComponentService(NetworkManager::class.java).getService(EditionService::class.java) }
    private val orderService by lazy { getComponentService(NetworkManager::class.java).getService(OrderService::class.java) }
    private val deliveryService by lazy { getComponentService(NetworkManager::class.java).getService(DeliveryService::class.java) }

    val userWorkState = MutableLiveData<Boolean>()
    val userInfo = MutableLiveData<RespUserInfo>()
    val haveUnreadMessage = MutableLiveData<Boolean>()
    val appVersion = MutableLiveData<RespCheckVersion>()
    val orderCount = MutableLiveData<RespOrderCount>()//所有的订单数量
    val noticeLiveData = MutableLiveData<String>()

    var sortType = 1


    fun init(pageStateLayout: PageStateLayout) {
        pageState = PageStateObservable(pageStateLayout, PageState.ORIGIN)
    }

    fun queryCurrentUserState() {
        userService.queryCurrentUserState()
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<Double>>() {
                    override fun onSuccess(resp: BaseResponse<Double>) {
                        // The Double is truncated, so 3.0 gives true and 2.0 gives false. The
                        // value is set directly rather than posted so the next lines can read it
                        // right away.
                        userWorkState.value = resp.data.toInt() == STATUS_WORKING
                        UserRepository.getInstance().insertWorkState(userWorkState.value!!)
                        //工作中
                        if (userWorkState.value!!) {
                            // Order counts are only refreshed while the user is working.
                            queryOrderCount()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }
                })
    }

    fun queryUserInfo() {
        userService.queryUserInfo()
                .compose(this.observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserInfo>>() {
                    override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                        // The profile is saved locally before it is published to observers.
                        UserRepository.getInstance().insertOrUpdateUserInfo(resp.data)
                        userInfo.postValue(resp.data)
                    }
                })
    }

    fun queryUnReadMessageCount() {
        noticeService.queryMessageList(99, 1, 10)
                .compose(this.observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespNotice>>() {
                    override fun onSuccess(resp: BaseResponse<RespNotice>) {
                        // Only countAll is used here. Any count above zero sets the flag to true.
                        haveUnreadMessage.postValue(resp.data.countAll > 0)
                    }
                })
    }

    fun queryAppUpdateVersion() {
        editionService.checkVersion()
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidSubscriber<BaseResponse<RespCheckVersion>>() {
                    override fun onSuccess(resp: BaseResponse<RespCheckVersion>) {
                        appVersion.postValue(resp.data)
                    }
                })
    }

    fun queryOrderCount() {
       // Without a known location the method returns silently, and orderCount keeps its previous
       // value.
       val latAndLng = LocationManager.getInstance().currentLocation?: return
        // Self-delivery users get their counts from deliveryService and everyone else from
        // orderService. Both receive the same coordinate pair.
        val observable = if(UserRepository.getInstance().isSelfDelivery()){
            deliveryService.queryOrderCount(latAndLng.first,latAndLng.second)
        }else{
            orderService.queryOrderCount(latAndLng.first,latAndLng.second)
        }
        observable.compose(this.observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespOrderCount>>() {
                    override fun onSuccess(resp: BaseResponse<RespOrderCount>) {
                        orderCount.postValue(resp.data)
                    }
                })
    }

    fun updateUserWorkingState(working: Boolean, city: String?) {
        val status = if (working) STATUS_WORKING else STATUS_RESTING
        // The city check runs before all other checks, so a blank city stops the request for both
        // working and resting.
        if (city.isNullOrBlank()) {
            ToastUtil.S("没有获取到位置信息，请检查是否开启定位权限和GPS")
            return
        }
        // Null counts count as zero. For example, waitDeliveryNo 1 plus waitPickNo 2 gives 3,
        // which blocks switching to resting. If orderCount was never loaded, the total is 0 and
        // the switch is allowed.
        val totalOfOrder = (orderCount.value?.waitDeliveryNo ?: 0) + (orderCount.value?.waitPickNo ?: 0)
        if (status == STATUS_RESTING && totalOfOrder > 0) {
            ToastUtil.S("您还有未完成的订单")
            return
        }
        if (status == STATUS_WORKING) {
            // The working timestamp is stored before the request is sent, so it is written even if
            // the server call later fails.
            UserRepository.getInstance().insertWorkingTimestamp()
        }

        userService.updateUserState(status, city)
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        // The local state, the ring sound and the LiveData change only after the
                        // server accepts the update. postValue delivers the new state to observers
                        // asynchronously.
                        UserRepository.getInstance().insertWorkState(working)
                        if (working) {
                            RingManager.getInstance().playWorking()
                        } else {
                            RingManager.getInstance().playResting()
                        }
                        userWorkState.postValue(working)
                    }
                })
    }

}
