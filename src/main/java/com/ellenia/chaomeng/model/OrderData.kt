/*
 * Holds a list of MyOrder rows, each a flat set of nullable order fields. isCancel, isTransfer and
 * state start at 0, while goodsTotal starts null.
 */
package com.ellenia.chaomeng.model

class OrderData {
    var items: List<MyOrder>? = null

    /**
     * Inner class, so a MyOrder can only be created through an OrderData instance.
     */
    inner class MyOrder {
        var id: String? = null
        var orderNo: String? = null
        var shopLogo: String? = null
        var isCancel: Int? = 0
        var shopName: String? = null
        var isTransfer: Int? = 0
        var orderTime: String? = null
        var serialNo: String? = null
        var receiverName: String? = null
        var receiverAddress: String? = null
        var amount: String? = null
        var goodsTotal: Int? = null
        var goodsNames: Array<String>? = null
        var daodaTime: String? = null
        var state: Int? = 0
    }
}
