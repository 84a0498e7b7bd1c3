/*
 * Backs the error report screen by loading past reason strings and submitting a new reason.
 * queryHistoryErrorList fills errorHistoryList from ErrorService and resets
 * errorHistorySelectedList to one false flag per entry. submit sends the text in errorTypeContent,
 * with orderId and reportId, through OrderService. init must run before submit, because both ids
 * are lateinit and are read only there.
 */
package com.ellenia.chaomeng.module.detail

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.ErrorService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import com.ellenia.chaomeng.utilities.RxBroadcast

class ReportModel(lifecycleOwner: LifecycleOwner) :
    LifeCycleViewModule(
        Fast4Android.getCONTEXT() as Application,
        lifecycleOwner
    ) {

    /**
     * Cleared and refilled by each successful history query, so it never keeps entries from an
     * earlier query.
     */
    val errorHistoryList: ObservableArrayList<String> = ObservableArrayList<String>()

    val errorTypeContent: ObservableField<String> = ObservableField<String>()

    /**
     * Holds one flag per entry of errorHistoryList. It is lateinit, so reading it before the first
     * successful query throws.
     */
    lateinit var errorHistorySelectedList: BooleanArray

    lateinit var orderId: String
    lateinit var reportId: String

    /**
     * Resolved from NetworkManager on first use and then reused; orderService is built the same
     * way.
     */
    private val errorService: ErrorService
            by lazy {
                getComponentService(NetworkManager::class.java).getService(ErrorService::class.java)
            }

    private val orderService: OrderService
            by lazy {
                getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
            }

    fun init(orderId: String, reportId: String) {
        this.orderId = orderId
        this.reportId = reportId
    }

    /**
     * 查询历史申诉信息
     */
    fun queryHistoryErrorList() {
        errorService.queryHistoryErrorList()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<List<String>>>() {
                override fun onSuccess(resp: BaseResponse<List<String>>) {
                    // Rebuilt before the list is refilled so flags and entries keep the same size;
                    // three strings give three false flags.
                    errorHistorySelectedList = BooleanArray(resp.data.size)

                    errorHistoryList.clear()
                    errorHistoryList.addAll(resp.data)
                }
            })
    }

    /**
     * 提交申诉
     */
    fun submit(activity: AppCompatActivity) {
        val reason = errorTypeContent.get()

        // Null or empty text stops here with a toast and sends no request, while text made only of
        // spaces still passes.
        if (reason.isNullOrEmpty()) {
            ToastUtil.S("请输入申诉原因")
            return
        }

        orderService.requestSaveErrorReport(orderId, reportId, reason)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object :
                ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: BaseResponse<Any>) {
                    ToastUtil.S("申诉成功")

                    // Lets any screen registered for this action react before this one finishes.
                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.report_order")
                    activity.finish()
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

}
