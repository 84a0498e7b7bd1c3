/*
 * Order list wrapper with several groups of integer codes and string keys. State gives per-order
 * progress values 0–10 plus -1 for awaiting a grab. The companion holds the order source types,
 * four string keys, the OPERATE_ codes and a second set of TYPE_ list categories. The groups reuse
 * the same numbers, so a value is only meaningful alongside the group it came from.
 */
package com.ellenia.chaomeng.model

import java.util.ArrayList

class Order {
    /**
     * Null until assigned, not an empty list.
     */
    var items: ArrayList<OrderInfo>? = null

    /**
     * A nested object, so its values are referenced as Order.State.TYPE_…, apart from the
     * companion's TYPE_ names.
     */
    object State {
        /**
         * 已收单
         */
        const val TYPE_ORDER_RECEIVED = 0
        /**
         * 已到店
         */
        const val TYPE_TOSHOP = 1
        /**
         * 已取单
         */
        const val TYPE_PICKUP = 2
        /**
         * 就餐登记
         */
        const val TYPE_SERVICE = 3
        /**
         * 已转单
         */
        const val TYPE_ALERY_TRANSFER = 4
        /**
         * 接受转单
         */
        const val TYPE_ACCEPT_TRANSFER = 5
        /**
         * 转单过期 取消
         */
        const val TYPE_TRANSFER_EXPIRED = 6
        /**
         * 已取消
         */
        const val TYPE_ALERY_CANCEL = 7
        /**
         *  转单取消
         */
        const val TYPE_TRANSFER_CANCEL = 8
        /**
         *  转单中
         */
        const val TYPE_TRANSFERING = 9
        /**
         * 订单池
         */
        const val TYPE_ORDERPOOL = 10
        /**
         * 等待接单
         */
        const val TYPE_WAIT_GRAB = -1
    }

    companion object {
        /**
         * 美团外卖的订单
         */
        const val ORDER_TYPE_MEITUAN = 2
        /**
         * 超萌的订单
         */
        const val ORDER_TYPE_CHAOMENG = 1
        /**
         * 达达的订单
         */
        const val ORDER_TYPE_DADA = 3

        const val KEY_ORDERNO = "orderno"
        const val KEY_LAT = "lat"
        const val KEY_LNG = "lng"
        const val KEY_ORDERID = "orderid"

        /**
         * Duplicates a State value: STATE_TOSHOPED equals State.TYPE_TOSHOP (1), and
         * STATE_WAIT_GRAB equals State.TYPE_WAIT_GRAB (-1).
         */
        const val STATE_TOSHOPED: Int = 1
        /**
         * Operation codes 1–4 overlap other groups. For example, OPERATE_GRAB, ORDER_TYPE_CHAOMENG
         * and TYPE_WAIT_PICKUP are all 1. Likewise TYPE_CANCEL is 3, while State.TYPE_ALERY_CANCEL
         * is 7.
         */
        const val OPERATE_GRAB = 1
        const val OPERATE_TOSHOP = 2
        const val OPERATE_PICKUP = 3
        const val OPERATE_SERVICE = 4
        const val STATE_WAIT_GRAB: Int = -1
        /**
         * 已取消
         */
        const val TYPE_CANCEL: Int = 3
        /**
         * 待配送
         */
        const val TYPE_WAIT_SEND: Int = 2
        /**
         * 待取餐
         */
        const val TYPE_WAIT_PICKUP: Int = 1
        /**
         * 转单中
         */
        const val TYPE_TRANSFER: Int = 4
        /**
         * 待抢单
         */
        const val TYPE_WAIT_GRABORDER: Int = 5
    }
}
