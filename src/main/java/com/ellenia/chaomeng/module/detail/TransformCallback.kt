/*
 * Reports a transform's outcome as operate_type 6 or 7 on the operate_order broadcast, then
 * finishes the detail activity in either case.
 */
package com.ellenia.chaomeng.module.detail

import com.ellenia.chaomeng.utilities.RxBroadcast

internal class TransformCallback(
    private val activity: OrderDetailActivity
) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        RxBroadcast.sendBordCast(
            "com.ellenia.chaomeng.operate_order",
            "operate_type" to if (isSuccess) 6 else 7
        )

        activity.finish()
    }
}
