package com.ellenia.chaomeng.module.manage

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespStoreOrderApproval
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.RxBroadcast

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

import io.reactivex.Observable

/**
 * A store manager's decisions on pending reviews: a rider's application ("normal",
 * v160/a/approval/normal) or an order appeal (v160/a/approval/appeal), each passed or refused
 * with a reason. A decision broadcasts "delivery_user_state_change" or
 * "delivery_order_state_change", which close the review screens and the reason dialog and
 * refresh the manager's pending list.
 */
class DeliveryReviewModel(owner: LifecycleOwner) :
    LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, owner) {

    companion object {
        /** op value for "pass". */
        const val OP_PASS = 1

        /** op value for "not pass"; sent with the reason as explain. */
        const val OP_NOT_PASS = 2

        private const val ACTION_USER_STATE_CHANGE = "com.ellenia.chaomeng.delivery_user_state_change"
        private const val ACTION_ORDER_STATE_CHANGE = "com.ellenia.chaomeng.delivery_order_state_change"
    }

    /**
     * The order appeal on screen, set by OrderPendingReviewActivity once its detail has loaded.
     */
    val reviewData = MutableLiveData<RespStoreOrderApproval>()

    private val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    /**
     * 通过骑手审核
     */
    fun agreeCommonUser(activity: FragmentActivity, approvalId: String?) {
        operate(activity, userService.operateCommonUserApproval(approvalId ?: "", OP_PASS, ""),
                ACTION_USER_STATE_CHANGE)
    }

    /**
     * 通过订单申诉
     */
    fun agreeOrder(activity: FragmentActivity, approvalId: String?) {
        operate(activity, userService.operateOrderApproval(approvalId ?: "", OP_PASS, ""),
                ACTION_ORDER_STATE_CHANGE)
    }

    /**
     * 骑手审核不通过
     */
    fun disagreeCommonUser(activity: FragmentActivity, identify: String, reason: String) {
        operate(activity, userService.operateCommonUserApproval(identify, OP_NOT_PASS, reason),
                ACTION_USER_STATE_CHANGE)
    }

    /**
     * 订单申诉不通过
     */
    fun disagreeOrder(activity: FragmentActivity, identify: String, reason: String) {
        operate(activity, userService.operateOrderApproval(identify, OP_NOT_PASS, reason),
                ACTION_ORDER_STATE_CHANGE)
    }

    private fun operate(activity: FragmentActivity, request: Observable<BaseResponse<Any>>, action: String) {
        request.compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        ToastUtil.S("操作成功")
                        RxBroadcast.sendBordCast(action)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
    }
}
