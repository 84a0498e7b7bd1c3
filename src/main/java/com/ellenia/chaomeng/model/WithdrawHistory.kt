package com.ellenia.chaomeng.model

/**
 * 提现记录: one page of withdrawals.
 */
class WithdrawHistory {
    var items: List<History>? = null

    class History {
        var state: Int? = null          //0 提现失败, 1 已到账, 2 处理中
        var time: String? = null        //epoch milliseconds as text
        var cardName: String? = null    //银行名称
        var cardLastNo: String? = null  //卡号后四位
        var serialNum: String? = null   //流水号
        var amount: String? = null      //金额
    }
}
