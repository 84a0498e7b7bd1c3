/*
 * View model for the personal screen. It loads the user's profile and order counts from remote
 * services into two LiveData fields, choosing the endpoint by the user kind recorded in
 * UserRepository. queryUserInfo sends each call to one of three private loaders. The delivery
 * loader fills both LiveData fields itself, while other users get order info from
 * queryUserOrderInfo. queryImageByLevelId reads whatever order info was loaded last. Logout first
 * calls the server, and only a successful reply clears the local session through the companion
 * logout.
 */
package com.ellenia.chaomeng.module.personal

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryUserInfo
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.entity.user.RespUserOrderInfo
import com.ellenia.chaomeng.data.exception.AbstractException
import com.ellenia.chaomeng.data.exception.CODE_RECHARE_ORDER_DUPLICATE_ORDER
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.data.remote.RechargeService
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.login.LoginActivity
import com.ellenia.chaomeng.socket.WebSocketManager
import com.ellenia.chaomeng.utilities.ActivityStackManager
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import com.tencent.android.tpush.XGPushManager
import com.zaldelor.common.manager.SecondLevelCache

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

class PersonalModel(lifecycleOwner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.CONTEXT as Application, lifecycleOwner) {

    companion object {
        /**
         * Lives in the companion so it can be called with just a Context and no model instance: it
         * routes to the login screen, unregisters push, drops the cached token, finishes stacked
         * activities and closes the web socket.
         */
        fun logout(ctx: Context) {
            route(LoginActivity::class.java)
            //设置注销
            XGPushManager.unregisterPush(ctx.applicationContext)
            SecondLevelCache.get().remove("token")
            ActivityStackManager.getInstance().finishAll(LoginActivity::class.java.name)
            WebSocketManager.getInstance().disConnectWebSocket("disConnect")
        }
    }

    val userInfo: MutableLiveData<RespUserInfo> = MutableLiveData()
    val userOrderInfo: MutableLiveData<RespUserOrderInfo> = MutableLiveData()
    /**
     * Ordered so that grade 1 maps to index 0; there are six entries, so grades above 6 fall back
     * to the last image.
     */
    private val levelImages = listOf(
            R.mipmap.ui_ic_logo_level1,
            R.mipmap.ui_ic_logo_level2,
            R.mipmap.ui_ic_logo_level3,
            R.mipmap.ui_ic_logo_level4,
            R.mipmap.ui_ic_logo_level5,
            R.mipmap.ui_ic_logo_level6
    )

    /**
     * Lazy, so each service is only looked up from NetworkManager the first time a query uses it.
     */
    private val userService by lazy {
        getComponentService<NetworkManager>().getService(UserService::class.java)
    }

    private val deliveryService by lazy {
        getComponentService<NetworkManager>().getService(DeliveryService::class.java)
    }

    private val rechargeService by lazy {
        getComponentService<NetworkManager>().getService(RechargeService::class.java)
    }

    /**
     * Self-delivery is checked before Trimen, so a user flagged as both takes the delivery path,
     * where needSendEvent is ignored and no broadcast is sent.
     */
    fun queryUserInfo(needSendEvent: Boolean = false) {
        if (UserRepository.getInstance().isSelfDelivery()) {
            queryDeliveryUserInfo()
        } else if (UserRepository.getInstance().isTrimenUser()) {
            queryTrimenUserInfo(needSendEvent)
        } else {
            queryCommonUserInfo(needSendEvent)
        }
    }

    private fun queryDeliveryUserInfo() {
        deliveryService.queryUserInfo().compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<DeliveryUserInfo>>() {
                    override fun onSuccess(resp: BaseResponse<DeliveryUserInfo>) {
                        // One delivery response fills both userInfo and userOrderInfo, and
                        // userInfo here carries only code, phone and name; this is why
                        // queryUserOrderInfo skips self-delivery users.
                        userInfo.setValue(RespUserInfo(
                                userCode = resp.data.userId,
                                phone = resp.data.phone,
                                idName = resp.data.idName
                        ))
                        userOrderInfo.setValue(RespUserOrderInfo(
                                todayOrderCount = resp.data.toDayOrderCount.toInt(),
                                totalOrderCount = resp.data.totalOrder.toInt()
                        ))
                    }
                })
    }

    private fun queryCommonUserInfo(needSendEvent: Boolean) {
        // Saves the profile locally before the recharge-status check, so getUserId below reads the
        // freshly stored user; the outer subscriber is a plain AndroidSubscriber rather than the
        // toast subscriber used by the other loaders.
        userService.queryUserInfo().compose(observableBindLifecycleWithSwitchSchedule())
                .flatMap { resp ->
                    //查询并更新数据
                    UserRepository.getInstance().insertOrUpdateUserInfo(resp.data)
                    rechargeService.queryRechargeStatus(UserRepository.getInstance().getUserId())
                            .compose(observableBindLifecycleWithSwitchSchedule())
                            .doOnNext {
                                //查询是否有线下充值中的情况
                                userInfo.postValue(resp.data)
                                if (needSendEvent) {
                                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                                }
                            }
                            .doOnError {
                                userInfo.postValue(resp.data)
                                // On error, the update broadcast is sent only when the recharge
                                // check fails with the duplicate-order code and the caller asked
                                // for an event; any other error posts the profile silently.
                                if (it is AbstractException && it.code == CODE_RECHARE_ORDER_DUPLICATE_ORDER && needSendEvent) {
                                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                                }
                            }
                }
                .subscribe(AndroidSubscriber())
    }

    private fun queryTrimenUserInfo(needSendEvent: Boolean) {
        userService.queryUserInfo().compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserInfo>>() {
                    override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                        // Posts to the LiveData before saving to UserRepository, the reverse of
                        // the order used in queryCommonUserInfo.
                        userInfo.postValue(resp.data)
                        UserRepository.getInstance().insertOrUpdateUserInfo(resp.data)
                        if (needSendEvent) {
                            RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                        }
                    }
                })
    }

    fun queryUserOrderInfo() {
        if (!UserRepository.getInstance().isSelfDelivery()) {
            // Uses the stored user id, so a profile query has to have saved the user first for
            // this to target the right account.
            userService.queryUserOrderInfo(UserRepository.getInstance().getUserId())
                    .compose(observableBindLifecycleWithSwitchSchedule())
                    .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserOrderInfo>>() {
                        override fun onSuccess(resp: BaseResponse<RespUserOrderInfo>) {
                            userOrderInfo.postValue(resp.data)
                        }
                    })
        }
    }

    fun queryImageByLevelId(): Int {
        return if (UserRepository.getInstance().isTrimenUser()) {
            R.mipmap.ic_personal_delivery
        } else {
            // Worked example: gradeId "3" gives index 2 and the level-3 logo; a null or
            // non-numeric gradeId becomes 1 and gives index 0; "9" gives index 8, which is 6 or
            // more, so the level-6 logo is used.
            val index = (userOrderInfo.value?.gradeId?.toIntOrNull() ?: 1) - 1
            // levels above the known images use the highest one
            if (index >= levelImages.size) levelImages.last() else levelImages[index]
        }
    }

    fun logout(activity: AppCompatActivity) {
        userService.logout(UserRepository.getInstance().getUserId())
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        PersonalModel.logout(activity.applicationContext)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // Called after super.onError, so the subscriber's own error handling runs
                        // before the toast.
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
    }

}
