/*
 * Shows an incoming order-transfer request in a centered dialog that cannot be cancelled, and lets
 * the user accept or refuse it. newInstance stores the user name, order id and order number as
 * arguments. initVariables reads them back, loads the order detail through OrderDetailModel and
 * fills the distance and address views each time the detail is emitted. Each button picks the
 * delivery or order service by the user's self-delivery flag, then runs the request under a
 * progress indicator. onCreateDialog builds an InnerDialog sized from width(), height() and
 * gravity().
 */
package com.ellenia.chaomeng.module.order

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.DeliveryService
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.LocationManager
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.detail.OrderDetailModel
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.formatDistanceWithUnit
import com.ellenia.chaomeng.utilities.formatRemainingTime
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

class TransformOrderRequestDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

    /**
     * Scoped to this fragment through a lifecycle-aware factory, and created on first access in
     * initVariables.
     */
    private val model: OrderDetailModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(OrderDetailModel::
        class.java)
    }

    /**
     * Resolved lazily from the NetworkManager component, so it is only looked up when a button is
     * first clicked.
     */
    internal val orderService by lazy {
        getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
    }

    internal val deliveryService by lazy {
        getComponentService(NetworkManager::class.java).getService(DeliveryService::class.java)
    }

    /**
     * Requires arguments set by newInstance, or the !! throws. A missing key falls back to an
     * empty string rather than null.
     */
    override fun initVariables(container: View) {
        val bundle = arguments!!
        val userName = bundle.getString("userName", "")
        val orderId = bundle.getString("orderId", "")
        val orderNo = bundle.getString("orderNo", "")

        // init must run before queryOrderDetail so the query uses this order's id and number.
        model.init(orderId, orderNo)
        model.queryOrderDetail()

        // The observer is bound to the fragment's lifecycle. The title and remaining time are
        // refreshed on every emission, whether or not a location is known.
        model.orderDetail.observe(this, Observer<RespOrderDetail> {
            findViewById<TextView>(R.id.tvTitle).text = "当前有${userName}发来的转单申请\n是否接单"
            findViewById<TextView>(R.id.tvRemainTime).text = formatRemainingTime(it.arriveTime)
            val currentLocation = LocationManager.getInstance().currentLocation
            val shopLatitude = it.shopLat
            val shopLongitude = it.shopLng
            val receiverLatitude = it.receiverLat
            val receiverLongitude = it.receiverLng

            // Distances, labels, shop name and addresses are only filled when a current location
            // exists; otherwise those views keep their layout defaults.
            if (currentLocation != null) {
                val (latitude, longitude) = currentLocation
                val currentLatLng = LatLng(latitude, longitude)
                val shopLatLng = LatLng(shopLatitude, shopLongitude)
                // AMapUtils.calculateLineDistance returns a straight-line distance in metres,
                // which is split into a display number and a unit.
                val (distance, unit) = formatDistanceWithUnit(AMapUtils.calculateLineDistance(currentLatLng, shopLatLng))
                findViewById<TextView>(R.id.tvPickupDistance).text = "${distance}${unit}"
                findViewById<TextView>(R.id.tvPickupLabel).text = "取货"
                val receiverLatLng = LatLng(receiverLatitude, receiverLongitude)
                // This leg is measured from the receiver to the shop, not from the current
                // location.
                val (distance2, unit2) = formatDistanceWithUnit(AMapUtils.calculateLineDistance(receiverLatLng, shopLatLng))
                findViewById<TextView>(R.id.tvDeliveryDistance).text = "${distance2}${unit2}"

                findViewById<TextView>(R.id.tvDeliveryLabel).text = "送货"
                findViewById<TextView>(R.id.tvPickUpShopName).text = it.shopName
                findViewById<TextView>(R.id.tvDeliveredAddress).text = it.shopAddress
                findViewById<TextView>(R.id.tvDeliveryAddress).text = it.receiverAddress
            }
        })

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            // The same user code, read from SecondLevelCache under "usercode" and defaulting to
            // "", is sent to whichever service is chosen.
            val api = if (UserRepository.getInstance().isSelfDelivery()) {
                deliveryService.refuseTransformOrder(orderId, SecondLevelCache.get().get("usercode") as String? ?: "")
            } else {
                orderService.refuseTransformOrder(orderId, SecondLevelCache.get().get("usercode") as String? ?: "")
            }
            // The lifecycle binding is composed before the scheduler transform. The request
            // therefore ends with the fragment, and its results arrive on the scheduler
            // RxTransUtil sets.
            api.compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        dialog.dismiss()
                    }

                    // The base subscriber's error handling runs first, and then the dialog is
                    // closed and the error is shown as a toast.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        dialog.dismiss()
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }

                })
        }

        // Unlike refusal, acceptance sends only the order id.
        findViewById<View>(R.id.tvApply).setOnClickListener {
            (if (UserRepository.getInstance().isSelfDelivery()) {
                deliveryService.acceptTransferOrder(orderId)
            } else {
                orderService.acceptTransferOrder(orderId)
            }).compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        dialog.dismiss()
                        // Only a successful acceptance broadcasts this action; refusal sends
                        // nothing.
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.transform_order_accept")
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        dialog.dismiss()
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }

                })
        }
    }

    /**
     * Both width() and height() are compared with -1 (MATCH_PARENT), so that value leaves the
     * window default in place. height() returns WRAP_CONTENT (-2), so it is always applied.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return InnerDialog(requireContext(), R.style.dialog).apply {
            val window = window
            if (window != null) {
                window.setDimAmount(backgroundDimAmount)

                val attributes = window.attributes
                if (width() != -1) {
                    attributes.width = width()
                }
                if (height() != -1) {
                    attributes.height = height()
                }
                attributes.gravity = gravity()
                window.attributes = attributes
                // The animation is written into the window's current attributes after they have
                // been assigned, and only when windowAnim is not -1.
                if (windowAnim != -1) {
                    window.attributes.windowAnimations = windowAnim
                }
            }
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }.also {
            // The fragment's own flag is also cleared, because DialogFragment re-applies its
            // cancelable setting to the dialog when it is shown. Without it, back presses could
            // dismiss the dialog.
            isCancelable = false
        }
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    /**
     * For a 1080 px wide screen at density 3, 60 dp is 180 px, giving a 900 px wide dialog.
     */
    override fun width(): Int {
        return requireContext().resources.displayMetrics.widthPixels - 60.dp2px()
    }

    override fun height(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun setWidthAndHeight(): Array<Int> {
        return arrayOf(width(), height())
    }

    /**
     * Declared inner so it can read the fragment's isCancelable and call the fragment's
     * onTouchOutside.
     */
    inner class InnerDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Because onCreateDialog clears the fragment's isCancelable, this branch stays
            // inactive unless that flag is set again. Any other touch returns false and is not
            // consumed.
            if (isCancelable && isShowing && event.action == MotionEvent.ACTION_DOWN && isTouchOutside(event)) {
                onTouchOutside()
                dismiss()
                return true
            }
            return false
        }

        // A touch counts as outside when it lies beyond the decor view bounds plus the window touch slop
        private fun isTouchOutside(event: MotionEvent): Boolean {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val slop = ViewConfiguration.get(context)
                .scaledWindowTouchSlop
            val decorView = window!!.decorView
            // Coordinates are relative to the dialog window, so negative values or values past the
            // decor size lie outside it. For a slop of 16 px, x = -10 still counts as inside.
            return x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
        }

    }

    override fun getResId() = R.layout.dialog_fragment_transform_order_request

    companion object {

        /**
         * The three values are stored under the same keys that initVariables reads, so the keys in
         * both places must stay in step.
         */
        fun newInstance(
            userName: String,
            orderId: String,
            orderNo: String
        ): TransformOrderRequestDialogFragment {
            return TransformOrderRequestDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString("userName", userName)
                bundle.putString("orderId", orderId)
                bundle.putString("orderNo", orderNo)
                arguments = bundle
            }
        }
    }
}
