/*
 * Runs a courier's order actions (grab, arrive at shop, pick up, deliver, cancel, transfer) from a
 * view model tied to a lifecycle owner. Each operate action reads the current location, uses the
 * delivery service when the user is in self-delivery mode and the order service otherwise, and
 * sends one of the operation codes. A successful call is chained into the subclass's
 * observableOperateNext, and its T result goes to onOperateSuccessful; grab, arrival, pickup,
 * delivery and cancel then broadcast their code. Server warnings open a dialog that reruns the
 * same action with a higher confirm code. Transfer data reaches the UI through two LiveData
 * fields.
 */
package com.ellenia.chaomeng.module.common.order

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryUser
import com.ellenia.chaomeng.data.entity.grade.RespQueryGradeCenter
import com.ellenia.chaomeng.data.entity.order.RespUserOrderTimes
import com.ellenia.chaomeng.data.entity.order.TransformOrder
import com.ellenia.chaomeng.data.exception.BizInvalidException
import com.ellenia.chaomeng.lanuch.provider.NetworkServiceProvider
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.data.remote.GradeService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.RingManager
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.module.home.CrossDomainDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.showAllowingStateLoss
import com.ellenia.chaomeng.widget.ReminderDialog
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * T is whatever the subclass's follow-up observable emits after an operation succeeds, so each
 * subclass decides what is reloaded and shown. The owner is passed to LifeCycleViewModule together
 * with the application context taken from Fast4Android.
 */
abstract class AbstractOrderModel<T>(owner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, owner),
    OrderModelDelegateContract {
    companion object {
        /**
         * Confirm levels are sent as the confirm argument of operateOrder. Retries from warning
         * dialogs send CONFIRM_WARNING, and cross-domain retries send CONFIRM_CROSS_DOMAIN. No
         * value 2 is defined in this group.
         */
        const val CONFIRM_NORMAL = 0
        const val CONFIRM_CROSS_DOMAIN = 1
        const val CONFIRM_WARNING = 3

        /**
         * These codes go to the services as the operate type and are also the operate_type extra
         * of the operate_order broadcast, so receivers can tell which action finished.
         */
        const val OPERATE_GRAB_ORDER = 1 //抢单
        const val OPERATE_ARRIVE_SHOP = 2 //到达取货点
        const val OPERATE_GET_GOOD = 3 //取货
        const val OPERATE_COMPLETE_ORDER = 4 //跑腿送达
        const val OPERATE_CANCEL_ORDER = 5 //接单后配送员取消订单
        const val OPERATE_TRANSFORM_ORDER = 6 //主动转单
        const val OPERATE_TRANSFORM_ORDER_POOL = 7 //系统转单到订单池

        const val STATUS_NOT_PICK_UP = 1//待取货
        const val STATUS_NOT_SEND = 2//待送达
        const val STATUS_CANCEL = 3//已取消
        const val STATUS_TRANSFER = 4//系统转单
        const val STATUS_GRAB_ORDER = 5
    }

    /**
     * All three services are resolved from NetworkManager only on first access. gradeService and
     * orderService use Kotlin's default synchronized lazy. deliveryService uses
     * LazyThreadSafetyMode.NONE, so its first access is not guarded against concurrent threads.
     */
    protected val gradeService: GradeService by lazy {
        getComponentService(NetworkManager::class.java).getService(GradeService::class.java)
    }

    val orderService: OrderService by lazy {
        getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
    }

    val deliveryService: DeliveryService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java).getService(DeliveryService::class.java)
    }

    /**
     * The Boolean is the directTransformOrder flag given to transform, or true from
     * manageTransformOrder. It is written with postValue, so callers may run on any thread and
     * observers get only the latest pair.
     */
    val orderTransform = MutableLiveData<Pair<Boolean, TransformOrder>>()

    /**
     * Assigned through value rather than postValue, and LiveData accepts that only on the main
     * thread.
     */
    val selfDeliveryLiveData = MutableLiveData<DeliveryUserTransform>()

    override fun arrivalShop(activity: AppCompatActivity, orderId: String, orderNo: String, confirm: Int) {
        // With no location fix the user sees a toast and no request is sent. Grab, pickup,
        // delivery and cancel use the same guard.
        val currentLocation = LocationManager.getInstance().currentLocation ?: run {
            ToastUtil.S("定位获取失败")
            return
        }
        (if (UserRepository.getInstance().isSelfDelivery()) {
            deliveryService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_ARRIVE_SHOP,
                confirm
            )
        } else {
            orderService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_ARRIVE_SHOP,
                confirm
            )
        }).compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap {
                // The operate response itself is discarded. The sound plays only after the operate
                // call emits, and the subscriber then receives the subclass's T instead of the
                // operate result.
                RingManager.getInstance().playOnArrivalShop()
                observableOperateNext(orderId, orderNo)
            }
            .subscribe(object : ProgressDialogSubscriber<T>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: T) {
                    onOperateSuccessful(resp)
                    // The broadcast is sent after onOperateSuccessful, so receivers see the state
                    // after the subclass has handled the refreshed data.
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to OPERATE_ARRIVE_SHOP)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // A warning code means the server wants the rider to confirm, not that the
                    // action failed. Confirming reruns arrivalShop with CONFIRM_WARNING, and a
                    // server message replaces the default text. Any other error only shows a
                    // toast.
                    if (throwable is BizInvalidException && throwable.code == NetworkServiceProvider.STATUS_CODE_WARING) {
                        val message = throwable.message
                        IOSStyleDialogFragment.newInstance(
                            "",
                            message ?: "警告当前到店距离大于指定范围，是否确认到店？",
                            "确定", "否",
                            { dialog, _ ->
                                dialog.dismissAllowingStateLoss()
                                // The retry starts a new subscription and reads the location
                                // again, so the rider's latest position is sent instead of the one
                                // that caused the warning.
                                arrivalShop(activity, orderId, orderNo, CONFIRM_WARNING)
                            }
                        ).showAllowingStateLoss(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
                    } else {
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                }
            })
    }

    /**
     * orderString goes in the last argument slot, with null in the slot where arrivalAtBuyerHome
     * passes its content.
     */
    override fun pickupGood(activity: AppCompatActivity, orderId: String, orderNo: String, orderString: String, confirm: Int) {
        val currentLocation = LocationManager.getInstance().currentLocation ?: run {
            ToastUtil.S("定位获取失败")
            return
        }
        (if (UserRepository.getInstance().isSelfDelivery()) {
            deliveryService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_GET_GOOD,
                confirm,
                null,
                orderString
            )
        } else {
            orderService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_GET_GOOD,
                confirm,
                null,
                orderString
            )
        }).compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap {
                RingManager.getInstance().playOnPickUpGood()
                observableOperateNext(orderId, orderNo)
            }
            .subscribe(object : ProgressDialogSubscriber<T>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: T) {
                    onOperateSuccessful(resp)
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to OPERATE_GET_GOOD)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    if (throwable is BizInvalidException && throwable.code == NetworkServiceProvider.STATUS_CODE_WARING) {
                        val message = throwable.message
                        IOSStyleDialogFragment.newInstance(
                            "",
                            message ?: "警告当前取货距离大于指定范围，是否确认取货？",
                            "确定", "否",
                            { dialog, _ ->
                                dialog.dismissAllowingStateLoss()
                                // The retry keeps the same orderString, so only the confirm level
                                // changes between attempts.
                                pickupGood(activity, orderId, orderNo, orderString, CONFIRM_WARNING)
                            }
                        ).showAllowingStateLoss(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
                    } else {
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                }
            })
    }

    /**
     * The order service also receives the logged-in user id, and the delivery service gets only
     * the order id. Success refreshes through observableOperateNext but plays no sound and sends
     * no broadcast.
     */
    override fun cancelTransformOrder(activity: AppCompatActivity, orderId: String, orderNo: String) {
        val obs = if (UserRepository.getInstance().isSelfDelivery()) {
            deliveryService.cancelTransformOrder(orderId)
        } else {
            orderService.cancelTransformOrder(orderId, UserRepository.getInstance().getUserId())
        }
        obs.compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap { observableOperateNext(orderId, orderNo) }
            .subscribe(object : ProgressDialogSubscriber<T>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: T) {
                    onOperateSuccessful(resp)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    override fun transform(
        activity: AppCompatActivity,
        orderId: String,
        orderNo: String,
        busId: String,
        directTransformOrder: Boolean
    ) {
        // In self-delivery mode the list of users for busId is fetched and wrapped with the order
        // ids, and the UI picks a receiver from selfDeliveryLiveData. The other branch checks
        // remaining transfer counts.
        if (UserRepository.getInstance().isSelfDelivery()) {
            deliveryService.queryDeliveryTransformUsers(busId)
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object :
                    ProgressDialogSubscriber<BaseResponse<List<DeliveryUser>>>(activity, DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<List<DeliveryUser>>) {
                        selfDeliveryLiveData.value = DeliveryUserTransform(orderId, orderNo, resp.data)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
        } else {
            // zip emits only after both requests succeed, and an error from either one goes to
            // onError. Each emitted item pairs the two data payloads.
            Observable.zip(orderService.queryOrderTimes(orderId),
                gradeService.queryGradeCenter(),
                BiFunction<BaseResponse<RespUserOrderTimes>, BaseResponse<RespQueryGradeCenter>,
                        Pair<RespUserOrderTimes, RespQueryGradeCenter>> { t1, t2 ->
                    t1.data to t2.data
                })
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object :
                    ProgressDialogSubscriber<Pair<RespUserOrderTimes, RespQueryGradeCenter>>(activity, DeliveryProgressController()) {
                    override fun onSuccess(resp: Pair<RespUserOrderTimes, RespQueryGradeCenter>) {
                        // Both counts must be above zero. For example, orderPoolTimes 2 and
                        // changeOrderTimes 0 fail this check and show the no-transfers-left toast,
                        // and nothing is posted.
                        if (resp.first.orderPoolTimes.toInt() > 0 && resp.first.changeOrderTimes.toInt() > 0) {
                            val transformOrder = TransformOrder(
                                orderId,
                                orderNo,
                                resp.second.changOrderCount,
                                resp.first.changeOrderTimes.toInt(),
                                resp.first.orderPoolTimes.toInt(),
                                resp.first.orderPoolCountdown.toInt()
                            )
                            // Qualified with this@AbstractOrderModel because the call sits inside
                            // the anonymous subscriber. directTransformOrder is forwarded so the
                            // observer can choose how to present the transfer.
                            this@AbstractOrderModel.orderTransform
                                .postValue(directTransformOrder to transformOrder)
                        } else {
                            ToastUtil.S("已无剩余转单次数")
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
        }
    }

    /**
     * Grab sends no confirm level, so unlike the other operate actions it has no warning dialog or
     * retry. Every error ends as a toast.
     */
    override fun grab(activity: AppCompatActivity, orderId: String, orderNo: String) {
        val currentLocation = LocationManager.getInstance().currentLocation ?: run {
            ToastUtil.S("定位获取失败")
            return
        }
        val obs = if (UserRepository.getInstance().isSelfDelivery()) {
            deliveryService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_GRAB_ORDER
            )
        } else {
            orderService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_GRAB_ORDER
            )
        }
        obs
            .compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap {
                RingManager.getInstance().playGrabOrder()
                observableOperateNext(orderId, orderNo)
            }
            .subscribe(object : ProgressDialogSubscriber<T>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: T) {
                    onOperateSuccessful(resp)
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to OPERATE_GRAB_ORDER)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    /**
     * Read again from LocationManager on each access. It is not cached, so it can be null whenever
     * no fix is available.
     */
    override val currentLocation: Pair<Double, Double>?
        get() = LocationManager.getInstance().currentLocation

    /**
     * content is sent with OPERATE_COMPLETE_ORDER. It starts as whatever the caller passes and is
     * replaced by the dialog text or an empty string on cross-domain retries.
     */
    override fun arrivalAtBuyerHome(activity: AppCompatActivity, orderId: String, orderNo: String, content: String, confirm: Int) {
        val currentLocation = LocationManager.getInstance().currentLocation ?: run {
            ToastUtil.S("定位获取失败")
            return
        }
        (if (UserRepository.getInstance().isSelfDelivery()) {
            deliveryService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_COMPLETE_ORDER,
                confirm,
                content
            )
        } else {
            orderService.operateOrder(
                currentLocation.first.toString(),
                currentLocation.second.toString(),
                orderId,
                orderNo,
                OPERATE_COMPLETE_ORDER,
                confirm,
                content
            )
        }).compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap {
                RingManager.getInstance().playOnArrivalBuyerAddress()
                observableOperateNext(orderId, orderNo)
            }
            .subscribe(object : ProgressDialogSubscriber<T>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: T) {
                    onOperateSuccessful(resp)
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to OPERATE_COMPLETE_ORDER)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)

                    // The cross-arrive code carries needRemarks and remain in the exception's data
                    // map, and a missing or non-Int entry counts as 0. Three outcomes follow: a
                    // remark dialog, a plain confirm dialog, or a dead-end notice.
                    if (throwable is BizInvalidException && throwable.code == NetworkServiceProvider.STATUS_CODE_CROSS_ARRIVE) {
                        //是否需要备注 0否1是
                        val needRemarks: Int = throwable.data!!["needRemarks"] as Int? ?: 0
                        //提示用户是否触发跨域，如果剩余跨域次数0，流程结束
                        val remain: Int = throwable.data!!["remain"] as Int? ?: 0
                        // Remarks are asked for only while cross-domain uses remain. For example,
                        // needRemarks 0 and remain 2 skip this branch and show the reminder with 2
                        // uses left. needRemarks 1 with remain 0 falls through to the used-up
                        // notice.
                        if (needRemarks == 1 && remain > 0) {
                            CrossDomainDialogFragment.newInstance {
                                // The text typed in the cross-domain dialog becomes the content of
                                // the retry.
                                arrivalAtBuyerHome(activity, orderId, orderNo, it, CONFIRM_CROSS_DOMAIN)
                            }.showAllowingStateLoss(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
                        } else if (remain > 0) {
                            ReminderDialog.newInstance(
                                true,
                                "当前位置已超过到达的有效距离，是否" +
                                        "\n使用跨地域到达？（当前剩余次数：${remain}次）",
                                true
                            ) {
                                // This retry clears content to an empty string, because no remark
                                // was required.
                                arrivalAtBuyerHome(
                                    activity,
                                    orderId,
                                    orderNo,
                                    "",
                                    CONFIRM_CROSS_DOMAIN
                                )
                            }.showAllowingStateLoss(activity.supportFragmentManager, ReminderDialog::class.java.name)
                        } else {
                            // No callback is given, so this dialog only informs the rider and the
                            // delivery is not retried.
                            ReminderDialog.newInstance(
                                true,
                                "跨地域次数已经用完了，无法确认送达",
                                true
                            ).showAllowingStateLoss(activity.supportFragmentManager, ReminderDialog::class.java.name)
                        }
                    } else if (throwable is BizInvalidException && throwable.code == NetworkServiceProvider.STATUS_CODE_WARING) {
                        // The warning retry keeps the original content and raises only the confirm
                        // level.
                        val message = throwable.message
                        IOSStyleDialogFragment.newInstance(
                            "",
                            message ?: "警告当前送达距离大于指定范围，是否送达送达？",
                            "确定", "否",
                            { dialog, _ ->
                                dialog.dismissAllowingStateLoss()
                                arrivalAtBuyerHome(
                                    activity,
                                    orderId,
                                    orderNo,
                                    content,
                                    CONFIRM_WARNING
                                )
                            }
                        ).showAllowingStateLoss(activity.supportFragmentManager, IOSStyleDialogFragment::class.java.name)
                    } else {
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                }
            })
    }

    /**
     * Only the order service is called here, whatever the self-delivery setting. Success follows
     * the usual refresh-then-broadcast path.
     */
    override fun cancelOrder(activity: AppCompatActivity, orderId: String, orderNo: String) {
        val currentLocation = LocationManager.getInstance().currentLocation ?: run {
            ToastUtil.S("定位获取失败")
            return
        }
        orderService.operateOrder(
            currentLocation.first.toString(),
            currentLocation.second.toString(),
            orderId,
            orderNo,
            OPERATE_CANCEL_ORDER
        ).compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap {
                observableOperateNext(orderId, orderNo)
            }
            .subscribe(object : ProgressDialogSubscriber<T>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: T) {
                    onOperateSuccessful(resp)
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.operate_order", "operate_type" to OPERATE_CANCEL_ORDER)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    /**
     * Subclasses supply the follow-up request that runs after each successful operation.
     * onOperateSuccessful then receives its result on the subscriber.
     */
    abstract fun observableOperateNext(orderId: String, orderNo: String): Observable<T>
    abstract fun onOperateSuccessful(resp: T)

    /**
     * This does not go through observableOperateNext. On success it closes the calling activity
     * and sends a separate broadcast with no operation code.
     */
    fun manageCancelOrder(activity: AppCompatActivity, orderId: String, riderId: String) {
        orderService.manageCancelOrder(orderId, riderId)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: BaseResponse<Any>) {
                    activity.finish()
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.delivery_manage_cancel_order")
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    /**
     * This path queries no counts. It posts directly with -1 in each count field and true for the
     * extra constructor flag, so observers must handle these values apart from a real quota.
     */
    fun manageTransformOrder(orderId: String, orderNo: String) {
        this.orderTransform
            .postValue(true to TransformOrder(orderId, orderNo, -1, -1, -1, -1, true))
    }
}
