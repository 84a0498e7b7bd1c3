/*
 * Builds the store manager's transfer dialog. initVariables wires the cancel button and the rider
 * list, then starts the recommendation query, which refills the riders list that the adapter holds
 * and shows or hides the empty text. Tapping a row passes that rider's user code to transformTo,
 * which sends the transfer behind a progress dialog. Both requests read the order id from the
 * arguments set by newInstance, so the dialog should be created through it.
 */
package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.delivery.DeliveryRecommendItem
import com.ellenia.chaomeng.data.remote.OrderService
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.module.vlayout.DeliveryManageTransformAdapter
import com.ellenia.chaomeng.utilities.RxBroadcast

import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

/**
 * A store manager transfers one order: the dialog lists the riders the server recommends for it
 * (v160/a/rider/recommend) and "转单" on a row hands the order to that rider
 * (v160/a/order/transfer). On success it broadcasts "delivery_manage_transform_order", which the
 * order detail and the manager's order list listen to, then calls onTransformDone and closes.
 */
class DeliveryManageTransformDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

    companion object {
        fun newInstance(
                orderId: String,
                onTransformDone: (() -> Unit)? = null
        ): DeliveryManageTransformDialogFragment {
            return DeliveryManageTransformDialogFragment().apply {
                // The callback lives on this instance only; a recreated dialog has none.
                this.onTransformDone = onTransformDone
                arguments = Bundle().apply {
                    putString("orderId", orderId)
                }
            }
        }
    }

    /**
     * Called after the broadcast and before the dialog closes, only on a successful transfer.
     */
    private var onTransformDone: (() -> Unit)? = null

    /**
     * The adapter built in initVariables keeps this same instance, so the query clears and refills
     * it instead of replacing it.
     */
    private val riders = ObservableArrayList<DeliveryRecommendItem>()

    /**
     * Assigned in initVariables before the query starts, so both query callbacks can use it.
     */
    private lateinit var tvEmpty: TextView

    private val userService: UserService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    private val orderService: OrderService by lazy(LazyThreadSafetyMode.NONE) {
        getComponentService(NetworkManager::class.java).getService(OrderService::class.java)
    }

    override fun getResId(): Int = R.layout.dialog_fragment_delivery_manage_transform

    override fun gravity(): Int = Gravity.CENTER

    /**
     * For example, on a 1080px-wide screen where dp2px(55) is 165, the dialog is 1080 - 330 =
     * 750px wide.
     */
    override fun setWidthAndHeight(): Array<Int?> {
        // Same frame as the self-delivery transfer list: 55dp margins, 360dp high.
        return arrayOf(resources.displayMetrics.widthPixels - dp2px(55) * 2, dp2px(360))
    }

    override fun initVariables(container: View) {
        tvEmpty = findViewById(R.id.tvEmpty)
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The tapped row's user code goes straight to transformTo; the progress dialog there is
        // the only feedback while the request runs.
        recyclerView.adapter = DeliveryManageTransformAdapter(riders) { userCode ->
            transformTo(userCode)
        }

        queryRecommendRiders()
    }

    /**
     * Empty when the arguments or the key are missing; the requests are then sent with an empty
     * id.
     */
    private fun orderId(): String = arguments?.getString("orderId") ?: ""

    private fun queryRecommendRiders() {
        userService.queryTransformRecommendList(orderId())
                .compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : AndroidToastSubscriber<BaseResponse<List<DeliveryRecommendItem>>>() {
                    override fun onSuccess(resp: BaseResponse<List<DeliveryRecommendItem>>) {
                        // A null data list counts as empty: the rows are cleared and the empty
                        // text is shown.
                        val items = resp.data ?: emptyList()
                        riders.clear()
                        riders.addAll(items)
                        tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // The rows from an earlier load are not cleared here; only the empty text
                        // is made visible.
                        tvEmpty.visibility = View.VISIBLE
                    }
                })
    }

    private fun transformTo(userCode: String) {
        orderService.manageTransformOrder(orderId(), userCode)
                .compose(bindObservableLifeCycle())
                .compose(RxTransUtil.rxObservableScheduler())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                    override fun onSuccess(resp: BaseResponse<Any>) {
                        // The broadcast goes out even when no onTransformDone was given, so the
                        // listening screens learn of the transfer either way.
                        RxBroadcast.sendBordCast("com.ellenia.chaomeng.delivery_manage_transform_order")
                        onTransformDone?.invoke()
                        // The response can come after the host saved its state.
                        dismissAllowingStateLoss()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // The dialog stays open on failure, so the manager can pick the same or
                        // another rider again.
                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })
    }
}
