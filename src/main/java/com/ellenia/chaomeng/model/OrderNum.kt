/*
 * Holds order counts as strings, including the remaining grab count.
 */
package com.ellenia.chaomeng.model

class OrderNum {
    var waitDeliveryNo: String? = null
    var waitGrabNo: String? = null
    var waitPickNo: String? = null
    var surplusCount: String? = null
    //剩余抢单次数
}
