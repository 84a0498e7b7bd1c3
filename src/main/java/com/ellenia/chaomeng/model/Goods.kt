package com.ellenia.chaomeng.model

/**
 * One line of an order's goods.
 */
class Goods {
    var id: String? = null
    var orderId: String? = null
    var name: String? = null        //商品名称
    var spec: String? = null        //规格
    var num: String? = null         //数量
    var money: String? = null       //金额
    var createTime: String? = null
    var updateTime: String? = null
}
