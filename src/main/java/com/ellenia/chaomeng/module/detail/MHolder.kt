package com.ellenia.chaomeng.module.detail

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * One row of OrderDetailActivity's error popup (item_order_error). The row's click goes on
 * tvText, which the popup's adapter sets per entry.
 */
class MHolder(view: View, val tvText: TextView) : RecyclerView.ViewHolder(view) {

    fun bindData(text: String) {
        tvText.text = text
    }
}
