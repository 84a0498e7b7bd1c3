/*
 * Maps the outcome to operate_type 6 on success or 7 on failure. Unlike the transform callbacks,
 * it leaves the activity open.
 */
package com.ellenia.chaomeng.module.detail

import com.ellenia.chaomeng.utilities.RxBroadcast

/**
 * 广播订单操作结果
 */
internal object OperateOrderBroadcast : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        RxBroadcast.sendBordCast(
            "com.ellenia.chaomeng.operate_order",
            "operate_type" to if (isSuccess) 6 else 7
        )
    }
}
