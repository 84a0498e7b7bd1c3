/*
 * Pairs an order's id and number with a list of DeliveryUser entries.
 */
package com.ellenia.chaomeng.module.common.order

import com.ellenia.chaomeng.data.entity.delivery.DeliveryUser

data class DeliveryUserTransform(
        val orderId: String,
        val orderNo: String,
        val list: List<DeliveryUser>
)
