/*
 * Supplies a ViewPager with one page per entry of observableLevelList, each inflated fresh from
 * the banner item layout with that grade's image and name. The three observable holders are only
 * read through get() while a page is built, so a page shows the values present at that moment. The
 * page whose gradeId matches the grade center's also shows the total order count and rider score,
 * and, unless it is the final page, the count still needed for the next grade. The page view
 * itself serves as the key object, which isViewFromObject and destroyItem rely on.
 */
package com.ellenia.chaomeng.module.personal.level

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.viewpager.widget.PagerAdapter
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.grade.RespGradeItem
import com.ellenia.chaomeng.data.entity.grade.RespQueryGradeCenter
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import io.github.evnevan.android.Fast4Android

class LevelBannerItemAdapter(
    val observableUserInfo: ObservableField<RespUserInfo>,
    val observableLevelInfo: ObservableField<RespQueryGradeCenter>,
    val observableLevelList: ObservableArrayList<RespGradeItem>
) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The identity check works because instantiateItem returns the inflated view itself as the
        // key.
        return view == `object`
    }

    override fun getCount(): Int {
        return observableLevelList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val resp = observableLevelList[position]
        // When user info is missing, the score shows as "0".
        val score = observableUserInfo.get()?.score ?: "0"
        val view = LayoutInflater.from(Fast4Android.CONTEXT).inflate(R.layout.item_layout_level_banner_item, container, false)
        val ivCurrentLevel = view.findViewById<ImageView>(R.id.imageView)
        val tvCurrentLevel = view.findViewById<TextView>(R.id.tvLevelTitle)
        ivCurrentLevel.setImageResource(resp.backgroundResId)
        tvCurrentLevel.text = resp.gradeName

        // Order details are shown only on the page of the rider's current grade
        val currentGradeId = observableLevelInfo.get()?.gradeId?.toInt() ?: 1
        // With no grade center loaded, the current grade defaults to 1. For example, with four
        // grades and the current one at position 2, this branch shows both lines, since 2 < 3.
        if (currentGradeId == resp.gradeId && position < observableLevelList.size - 1) {
            val tvCurrentOrderCount = view.findViewById<TextView>(R.id.tvCurrentOrderCount)
            val tvNextLevelCount = view.findViewById<TextView>(R.id.tvNextLevelCount)
            tvCurrentOrderCount.visibility = View.VISIBLE
            tvNextLevelCount.visibility = View.VISIBLE
            val orderCount = observableLevelInfo.get()?.totalOrderCount ?: 0
            tvCurrentOrderCount.text = "当前总订单数:$orderCount\n骑手评分：$score"
            tvNextLevelCount.text = "离下一等级还差：${observableLevelInfo.get()?.nextCount ?: 0}"
        } else if (currentGradeId == resp.gradeId && position == observableLevelList.size - 1) {
            val orderCount = observableLevelInfo.get()?.totalOrderCount ?: 0
            val tvCurrentOrderCount = view.findViewById<TextView>(R.id.tvCurrentOrderCount)
            val tvNextLevelCount = view.findViewById<TextView>(R.id.tvNextLevelCount)
            tvCurrentOrderCount.visibility = View.VISIBLE
            // On the final page there is no later grade in the list, so the remaining-count line
            // stays hidden.
            tvNextLevelCount.visibility = View.GONE
            tvCurrentOrderCount.text = "当前总订单数：${orderCount}\n骑手评分：$score"
        } else {
            val tvCurrentOrderCount = view.findViewById<TextView>(R.id.tvCurrentOrderCount)
            val tvNextLevelCount = view.findViewById<TextView>(R.id.tvNextLevelCount)
            tvCurrentOrderCount.visibility = View.GONE
            tvNextLevelCount.visibility = View.GONE
        }

        // The page must be attached to the container before it is returned.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This removes the same view that instantiateItem added and returned as the key.
        container.removeView(`object`as View)
    }
}
