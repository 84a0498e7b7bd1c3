/*
 * Announces a successful order operation as operate_type 6 on the operate_order broadcast, then
 * closes the detail activity.
 */
package com.ellenia.chaomeng.module.detail

import com.ellenia.chaomeng.utilities.RxBroadcast

internal class ManageTransformDoneAction(
    private val activity: OrderDetailActivity
) : () -> Unit {
    override fun invoke() {
        RxBroadcast.sendBordCast(
            "com.ellenia.chaomeng.operate_order",
            "operate_type" to 6
        )

        activity.finish()
    }
}
