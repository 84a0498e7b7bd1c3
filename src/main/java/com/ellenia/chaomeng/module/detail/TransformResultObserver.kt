/*
 * Reacts to a transform result by opening the matching dialog on the activity's fragment manager:
 * a manage-transform dialog, a direct transform dialog or a normal one. Each dialog gets a
 * callback that broadcasts the result and finishes the activity.
 */
package com.ellenia.chaomeng.module.detail

import androidx.lifecycle.Observer

import com.ellenia.chaomeng.data.entity.order.TransformOrder
import com.ellenia.chaomeng.module.manage.DeliveryManageTransformDialogFragment
import com.ellenia.chaomeng.module.order.TransformOrderDialogFragment

internal class TransformResultObserver(
    private val activity: OrderDetailActivity
) : Observer<Pair<Boolean, TransformOrder>> {
    override fun onChanged(result: Pair<Boolean, TransformOrder>) {
        // Manage transforms ignore the boolean and pass only the order id. The dialog is tagged
        // with its class's simple name.
        if (result.second.isManageTransform) {
            DeliveryManageTransformDialogFragment
                .newInstance(
                    result.second.orderId,
                    ManageTransformDoneAction(activity)
                )
                .show(activity.supportFragmentManager, DeliveryManageTransformDialogFragment::class.java.simpleName)
        } else {
            // A true boolean picks the direct dialog and false picks the normal one. The chosen
            // dialog is shown under TransformOrderDialogFragment's simple name.
            if (result.first) {
                TransformOrderDialogFragment
                    .newDirectTransformOrder(
                        result.second,
                        TransformDirectCallback(activity)
                    )
            } else {
                TransformOrderDialogFragment
                    .newInstance(result.second, TransformCallback(activity))
            }.show(activity.supportFragmentManager, TransformOrderDialogFragment::class.java.simpleName)
        }
    }

}
