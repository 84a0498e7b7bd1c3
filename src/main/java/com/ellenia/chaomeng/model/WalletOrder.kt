package com.ellenia.chaomeng.model

/**
 * 收支明细: the period's totals and one page of entries.
 */
class WalletOrder {
    var income: String? = null          //总收入
    var expenses: String? = null        //总取出
    var items: List<Order>? = null

    class Order {
        var id: String? = null          //订单id
        var orderNo: String? = null     //订单号
        var amount: String? = null      //金额
        var orderTime: String? = null   //时间, epoch milliseconds as text
        /**
         * "1".."9": 收入已到账, 收入未到账, 加价转出, 退押金失败, 退押金成功, 退押金中, 提现失败,
         * 提现成功, 提现中.
         */
        var orderType: String? = null
    }
}
