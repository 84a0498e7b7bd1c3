/*
 * Binds each reason tab to a grid cell showing its label and count, styled by evaluation type. The
 * GridView calls getCount and getView, and getView reads the tab through getItem. getView reuses
 * convertView when given and re-applies style and text every time, so a recycled cell never keeps
 * an old value.
 */
package com.ellenia.chaomeng.module.personal.evaluate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.TabItem

internal class EvaluateGridAdapter(
    val context: Context,
    val tabs: List<TabItem>,
    val type: Int
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_evaluate_grid, parent, false)

        val item = getItem(position) as TabItem

        val tvEvaluateTitle = view.findViewById<TextView>(R.id.tvEvaluateTitle)
        // Only TYPE_BAD gets the bad-evaluation color and background. Every other type, including
        // unknown values, gets the good styling.
        if (type == EvaluateActivity.TYPE_BAD) {
            tvEvaluateTitle.setTextColor(ContextCompat.getColor(context, R.color.ui_undefined_color_ff951a))
            tvEvaluateTitle.setBackgroundResource(R.drawable.shape_bad_evaluate_background)
        } else {
            tvEvaluateTitle.setTextColor(ContextCompat.getColor(context, R.color.ui_undefined_color_e64f4e))
            tvEvaluateTitle.setBackgroundResource(R.drawable.shape_good_evaluate_background)
        }

        val tvEvaluateCount = view.findViewById<TextView>(R.id.tvEvaluateCount)

        tvEvaluateTitle.text = item.reason
        // The count is suffixed with 次, e.g. number 3 shows as "3次".
        tvEvaluateCount.text = "${item.number}次"

        return view
    }

    override fun getItem(position: Int): Any {
        return tabs[position]
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int {
        return tabs.size
    }

}
