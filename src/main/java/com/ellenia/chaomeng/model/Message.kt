/*
 * Notification message model. type holds one of the companion's TYPE_ codes, data carries the
 * order identifiers, and needResponse flags whether a reply is expected. The codes are not
 * contiguous: 1, 7, 10–13, 23, 24, 29, 30 and 101–103.
 */
package com.ellenia.chaomeng.model

class Message {

    /** 通知类型 */
    var type: Int = 0
    var seqId: String? = null
    var title: String? = null
    /**
     * This is the nested Message.OrderData, not model.OrderData. Because it is an inner class,
     * each instance needs an enclosing Message.
     */
    var data: OrderData? = null
    /** 是否需要回传 */
    var needResponse: Boolean = false

    companion object {
        /**
         * 新订单
         */
        const val TYPE_NEWORDER = 1
        /**
         * 转单成功
         */
        const val TYPE_TRANSFER_SUCCESS = 10
        /**
         * 转单取消
         */
        const val TYPE_TRANSFER_REFUSE = 11
        /**
         * 转单过期
         */
        const val TYPE_TRANSFER_TIMEOUT = 12
        /**
         * 转单
         */
        const val TYPE_NEW_TRANSFER = 13
        /**
         * 订单被取消
         */
        const val TYPE_ORDERCANCEL = 7
        /**
         * Numbering jumps from 13 to 23 here, so no code can be inferred from a neighbouring one.
         */
        const val TYPE_ORDER_CANCEL_ING = 23
        const val TYPE_TRANSFORM_ORDER_TIME_OUT= 24
        const val TYPE_ORDER_PERSONAL = 29
        /**
         * Sits in the 100s block with TYPE_HEARTBEAT (101) and TYPE_ORDER_ROBBED (102).
         */
        const val TYPE_CONFIRM_MSG = 103
        /**
         * 修改地址
         */
        const val TYPE_ORDER_ADDRESS_CHANGE= 30
        /**
         * 心跳
         */
        const val TYPE_HEARTBEAT = 101
        /**
         * 订单被抢
         */
        const val TYPE_ORDER_ROBBED = 102

    }

    /**
     * 通知中的具体内容
     */
    inner class OrderData {
        var id: String? = null
        var orderNo: String? = null
        var idName: String? = null
        var fromUserName: String? = null
    }
}
