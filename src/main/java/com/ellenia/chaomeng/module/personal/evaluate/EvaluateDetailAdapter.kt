/*
 * Supplies the single header block of the evaluation screen: a title chosen by type and a GridView
 * of reason tabs. Each bind sizes the grid from the current tab count and gives it a fresh
 * EvaluateGridAdapter, so rebinding after counts change shows the new numbers.
 */
package com.ellenia.chaomeng.module.personal.evaluate

import android.widget.GridView
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.TabItem
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.ext.dp2px

class EvaluateDetailAdapter(
    val tabs: ObservableArrayList<TabItem>,
    val type: Int
) : AbstractSubAdapter() {

    override fun getLayoutId(): Int = R.layout.item_layout_evaluate_detail

    override fun getItemCount(): Int = 1

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val gridView = holder.itemView.findViewById<GridView>(R.id.gridView)

        // Height is 50dp per row with two tabs per row, rounded up. 6 good tabs give 3 rows
        // (150dp), 13 bad tabs give 7 rows (350dp), and an empty list gives 0.
        val height = if (tabs.size % 2 == 0) {
            dp2px(50) * tabs.size / 2
        } else {
            dp2px(50) * (tabs.size / 2 + 1)
        }
        gridView.layoutParams.height = height

        gridView.adapter = EvaluateGridAdapter(holder.itemView.context, tabs, type)

        val tvTitle = holder.itemView.findViewById<TextView>(R.id.tvTitle)
        if (type == EvaluateActivity.TYPE_GOOD) {
            tvTitle.text = "已获得好评标签"
        } else if (type == EvaluateActivity.TYPE_BAD) {
            tvTitle.text = "已获得差评标签"
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()
}
