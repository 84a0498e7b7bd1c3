/*
 * Stores a dial record for the shown order, keyed by the order id as a string and the current time
 * in milliseconds.
 */
package com.ellenia.chaomeng.module.detail

import com.ellenia.chaomeng.data.entity.order.RespOrderDetail
import com.ellenia.chaomeng.data.local.DialRecord

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 记录一次拨号
 */
internal class DialRecordInsertAction(
    private val detail: RespOrderDetail,
    private val activity: OrderDetailActivity
) : () -> Unit {

    override fun invoke() {
        // The insert runs on the IO scheduler and is observed on the main thread. It is subscribed
        // without callbacks, so nothing reports back when it completes.
        activity.dialDao
            .insertDialRecord(DialRecord(detail.id.toString(), System.currentTimeMillis()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

}
