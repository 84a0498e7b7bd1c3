/*
 * Binds each withdrawal record into a list row. The record's state picks a status label and icon,
 * and its time, card, serial number and amount fill the text views. The adapter only renders; the
 * hosting screen supplies and pages the data.
 */
package com.ellenia.chaomeng.withdrawhistory

import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.expansion.timeStamp2Date
import com.ellenia.chaomeng.model.WithdrawHistory

class WithdrawHistoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<WithdrawHistory.History, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: WithdrawHistory.History?) {
        val tvStatus = helper?.getView<TextView>(R.id.tvStatus)
        val img_status = helper?.getView<ImageView>(R.id.img_status)
        // State 0 shows failure, 1 shows arrived and 2 shows processing. Any other value, or a
        // null item, leaves the label and icon as the recycled row last had them.
        when (item?.state) {
            0 -> {
                tvStatus?.text = "提现失败"
                img_status?.setImageResource(R.mipmap.ic_money_error)
            }
            1 -> {
                tvStatus?.text = "已到账"
                img_status?.setImageResource(R.mipmap.ic_money_right)
            }
            2 -> {
                tvStatus?.text = "处理中"
                img_status?.setImageResource(R.mipmap.ic_money_wait)
            }
        }

        helper?.apply {
            setText(
                R.id.text_time,
                if (item != null && item.time != null) item.time!!.timeStamp2Date("yyyy-MM-dd") else null
            )
            setText(R.id.text_title, "${item?.cardName}(${item?.cardLastNo})")
            setText(R.id.text_num, "订单号：${item?.serialNum}")
            setText(R.id.text_money, Html.fromHtml("<small>￥</small>${item?.amount ?: null}"))
        }
    }


}
