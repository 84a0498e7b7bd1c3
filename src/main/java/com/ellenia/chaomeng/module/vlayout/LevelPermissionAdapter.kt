/*
 * Fills one fixed layout with three permission cells: order limit, transfer limit and cross-region
 * arrival. Each cell gets a title, a count followed by 次, and an icon. containerIds, titles and
 * imageIds are parallel lists that are read by the same index as the values taken from the grade
 * item.
 */
package com.ellenia.chaomeng.module.vlayout

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.grade.RespGradeItem

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder

class LevelPermissionAdapter(val data: ObservableList<RespGradeItem>) : AbstractSubAdapter() {
    private val containerIds = listOf(
        R.id.orderLimitLayout,
        R.id.translateOrderLimitLayout,
        R.id.disclaimerLimitLayout)
    private val titles = listOf("接单上限", "转单上限", "跨地域到达")
    private val imageIds = listOf(R.mipmap.ic_level_pick, R.mipmap.ic_level_turn, R.mipmap.ic_cross_location)

    override fun render(holder: RecyclerViewHolder, position: Int) {
        // There is only one row, so render only ever reads data[0]; data must hold at least one
        // item when the row is bound.
        val item = data[position]
        // The order matches containerIds, titles and imageIds, so index 0 pairs orderCount with
        // the order limit cell.
        val titleValues = listOf(item.orderCount, item.changOrderCount, item.arriveAcrossRegions)
        (0 until 3).forEach { index ->
            val containerView = holder.findViewById<View>(containerIds[index])
            containerView.findViewById<TextView>(R.id.tvTitle).apply {
                text = titles[index]
            }
            containerView.findViewById<TextView>(R.id.tvCount).apply {
                text = "${titleValues[index]}次"
            }

            containerView.findViewById<ImageView>(R.id.imageView)
                .setImageResource(imageIds[index])
        }
    }

    override fun getItemCount(): Int = 1

    override fun getLayoutId(): Int = R.layout.item_permission_level
}
