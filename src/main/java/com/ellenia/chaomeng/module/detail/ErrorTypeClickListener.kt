/*
 * Handles a tap on one error-type row: it closes the popup, then runs the order action picked by
 * the row's key against the detail activity's models.
 */
package com.ellenia.chaomeng.module.detail

import android.view.View

import com.ellenia.chaomeng.utilities.route

internal class ErrorTypeClickListener(
    private val adapter: ErrorTypeAdapter,
    private val reportItem: Pair<Int, String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The popup closes first, whatever key the row has.
        adapter.popupWindow.dismiss()
        val activity = adapter.activity

        when (reportItem.first) {
            // Key 0 transforms the loaded order, passing false when state is 0 and true when state
            // is 1. Any other state, or a detail that has not loaded yet, does nothing.
            0 -> {
                activity.model.orderDetail.value?.let {
                    if (it.state == 0) {
                        activity.orderModel.transform(
                            activity,
                            activity.model.orderId,
                            activity.model.orderNo,
                            it.busId,
                            false
                        )
                    } else if (it.state == 1) {
                        activity.orderModel.transform(
                            activity,
                            activity.model.orderId,
                            activity.model.orderNo,
                            it.busId,
                            true
                        )
                    }
                }
            }
            // Key 1 opens the report screen with the loaded detail passed under order_detail.
            // Nothing happens if no detail is loaded.
            1 -> {
                activity.model.orderDetail.value?.let {
                    route(OrderReportActivity::class.java, "order_detail" to it)
                }
            }
            // Key 2 cancels the order by its id and number. Keys other than 0, 1 and 2 fall
            // through with no action.
            2 -> {
                activity.orderModel.cancelOrder(
                    activity,
                    activity.model.orderId,
                    activity.model.orderNo
                )
            }
        }
    }
}
