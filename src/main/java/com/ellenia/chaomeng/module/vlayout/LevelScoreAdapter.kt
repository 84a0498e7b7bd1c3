/*
 * Shows the user's good review, bad review and complaint counts in three cells, using the same
 * layout as LevelPermissionAdapter. The counts are read from the RespScroe passed in at
 * construction. Tapping either of the first two cells routes to an evaluation screen. The
 * complaint cell gets a right arrow and opens OrderCenterActivity with arg_route_to_request set to
 * true.
 */
package com.ellenia.chaomeng.module.vlayout

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.RespScroe
import com.ellenia.chaomeng.module.order.OrderCenterActivity
import com.ellenia.chaomeng.module.personal.evaluate.EvaluateActivity
import com.ellenia.chaomeng.utilities.route

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.ext.dp2px

class LevelScoreAdapter(val resp: RespScroe) : AbstractSubAdapter() {
    private val containerIds = listOf(
        R.id.orderLimitLayout,
        R.id.translateOrderLimitLayout,
        R.id.disclaimerLimitLayout)
    private val titles = listOf("好评", "差评", "投诉")
    private val imageIds = listOf(R.mipmap.ic_good, R.mipmap.ic_bad, R.mipmap.ic_complaint)

    override fun render(holder: RecyclerViewHolder, position: Int) {
        // LevelPermissionAdapter uses the same layout without touching this view, so only the
        // score screen shows the description.
        holder.itemView.findViewById<View>(R.id.tvScoreDescription).visibility = View.VISIBLE
        // Same index order as containerIds, titles and imageIds.
        val titleValues = listOf(resp.positiveCount, resp.negativeCount, resp.appealCount)
        (0 until 3).forEach { index ->
            val containerView = holder.findViewById<View>(containerIds[index])
            containerView.findViewById<TextView>(R.id.tvTitle).apply {
                text = titles[index]
            }
            val tvCount = containerView.findViewById<TextView>(R.id.tvCount).apply {
                text = "${titleValues[index]}次"
            }
            containerView.findViewById<ImageView>(R.id.imageView)
                .setImageResource(imageIds[index])

            // Picks each cell's click action by its index; listeners are set again on every
            // render.
            when (index) {
                0 -> {
                    containerView.setOnClickListener {
                        EvaluateActivity.routeGoodEvaluate()
                    }
                }
                1 -> {
                    containerView.setOnClickListener {
                        EvaluateActivity.routeBadEvaluate()
                    }
                }
                2 -> {
                    // setCompoundDrawables draws using the bounds already set on the drawable, so
                    // it is tinted and given explicit 10dp-square bounds first.
                    val icRightArrow = ContextCompat.getDrawable(tvCount.context, R.drawable.ui_ic_right_arrow)!!.apply {
                        setTint(ContextCompat.getColor(tvCount.context, R.color.ui_undefined_color_333333))
                        setBounds(0, 0, 10.dp2px(), 10.dp2px())
                    }
                    // Clears the layout's padding on the count before the arrow is added, with 2dp
                    // between the text and the arrow.
                    tvCount.setPadding(0,0,0,0)
                    tvCount.setCompoundDrawables(null, null, icRightArrow, null)
                    tvCount.compoundDrawablePadding = 2.dp2px()
                    containerView.setOnClickListener {
                        route(OrderCenterActivity::class.java, "arg_route_to_request" to true)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = 1

    override fun getLayoutId(): Int = R.layout.item_permission_level
}
