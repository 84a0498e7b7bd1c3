/*
 * Shows a modal prompt asking whether to accept an order-transfer request from another user, then
 * sends the chosen answer to the server. The companion factory packs the texts and order id into
 * the fragment arguments. onCreateDialog builds a window that neither back press nor outside touch
 * can close. initVariables installs the two button listeners. Each listener picks the delivery or
 * order service based on whether the user is self-delivery, runs the request behind a progress
 * subscriber, and dismisses the dialog on both success and error; only a successful acceptance
 * sends a broadcast.
 */
package com.ellenia.chaomeng.module.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.common.ui.IOSStyleDialogFragment
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.zaldelor.common.manager.SecondLevelCache

import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.Observable

class WebSocketTransformOrderDialogFragment : IOSStyleDialogFragment() {

    companion object {
        /**
         * The title is left empty and the prompt text embeds userName, so the caller only supplies
         * who sent the request and which order it concerns.
         */
        fun newInstance(userName: String, orderId: String): IOSStyleDialogFragment {
            return newInstance(
                orderId = orderId,
                title = "",
                content = "当前有${userName}发来的转单申请，是否接单？",
                positiveContent = "确认", negativeContent = "取消转单"
            )
        }

        @JvmStatic
        private fun newInstance(orderId:String,title:String, content:String, positiveContent:String, negativeContent:String = "否"): IOSStyleDialogFragment {
            val dialog=WebSocketTransformOrderDialogFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putString("orderId", orderId)
            bundle.putString("positiveContent", positiveContent)
            bundle.putString("negativeContent", negativeContent)
            dialog.arguments = bundle
            return dialog

        }
    }

    /**
     * Here isCancelable resolves to the fragment's flag, which onCreateDialog sets to false, so
     * the outside-touch branch only fires if that flag is switched back on.
     */
    inner class InnerDialog(context: Context, themeResId:Int) : Dialog(context, themeResId) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (isCancelable && isShowing && event.action == MotionEvent.ACTION_DOWN && isTouchOutside(event)) {
                onTouchOutside()
                dismiss()
                return true
            }

            // Returning false leaves the event unconsumed for any other touch handling.
            return false
        }

        // A touch counts as outside when it lies beyond the decor view extended by the window touch slop.
        private fun isTouchOutside(event: MotionEvent): Boolean {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val decorView = window!!.decorView
            // With a slop of 16 and a 600-pixel-wide decor view, x = -20 counts as outside, while
            // x = 610 still counts as inside.
            return x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
        }
    }

    /**
     * Both services are created on first use, which is the first button press.
     */
    private val orderService: OrderService by lazy { getComponentService(NetworkManager::class.java).getService(OrderService::class.java) }
    private val deliveryService:DeliveryService by lazy {
        getComponentService(NetworkManager::class.java).getService(DeliveryService::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = InnerDialog(requireContext(), R.style.dialog)
        val window = dialog.window
        if (window != null) {
            window.setDimAmount(backgroundDimAmount)

            val lp = window.attributes
            val width = width()
            // A value of -1 keeps the size given by the theme; any other value overrides the
            // window layout parameters.
            if (width != -1) {
                lp.width = width
            }

            val height = height()
            if (height != -1) {
                lp.height = height
            }

            lp.gravity = gravity()

            window.attributes = lp

            val windowAnim = this.windowAnim
            if (windowAnim != -1) {
                // The animation style is applied only when one is configured; -1 leaves the theme
                // default.
                window.attributes.windowAnimations = windowAnim
            }
        }

        // Both the dialog's flags and the fragment's flag are cleared, so only the button
        // callbacks below can close the prompt.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        setCancelable(false)
        return dialog
    }

    override fun initVariables(container: View) {
        // A missing order id throws here rather than sending an empty id to the server.
        val orderId = arguments!!.getString("orderId")!!
        // A missing cached user code is sent as an empty string.
        val userCode = SecondLevelCache.get().get("usercode") as String? ?: ""
        onNegativeClickListener = ({ dialog, _ ->
            var observableProgress:Observable<BaseResponse<Any>> = if(UserRepository.getInstance().isSelfDelivery()){
                deliveryService.refuseTransformOrder(orderId,userCode)
            }else{
                orderService.refuseTransformOrder(orderId,userCode)
            }
            observableProgress
                .compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        // A successful refusal just closes the dialog and sends no broadcast.
                        dialog.dismiss()
                    }

                    override fun onError(throwable: Throwable) {
                        // The subscriber's own error handling runs first, then the dialog closes,
                        // so a failed request never leaves the prompt open.
                        super.onError(throwable)
                        dialog.dismiss()
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
        })

        onPositiveClickListener = ({ dialog, _ ->
            var orderObservable = if(UserRepository.getInstance().isSelfDelivery()){
                deliveryService.acceptTransferOrder(orderId)
            }else{
                orderService.acceptTransferOrder(orderId)
            }
            orderObservable.compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        dialog.dismiss()
                        // This is the only path that sends this action, so listeners react solely
                        // to transfers that the server accepted.
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.transform_order_accept")
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        dialog.dismiss()
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
        })

        super.initVariables(container)
    }


}
