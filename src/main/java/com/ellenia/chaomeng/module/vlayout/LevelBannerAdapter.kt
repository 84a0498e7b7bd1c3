/*
 * Hosts a ViewPager of grade banners as the single row of a sub adapter. onCreateViewHolder
 * attaches the shared LevelBannerItemAdapter, the page transformer, the caller's page listener and
 * the indicator to the pager and keeps a reference to it. render then scrolls that pager to the
 * page of the current grade. LevelBannerItemAdapter builds one page per RespGradeItem and shows
 * order counts only on the current grade's page. When observableLevelInfo changes, all pages are
 * rebuilt and the row is rendered again.
 */
package com.ellenia.chaomeng.module.vlayout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.Observable
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.grade.RespGradeItem
import com.ellenia.chaomeng.data.entity.grade.RespQueryGradeCenter
import com.ellenia.chaomeng.widget.UICustomPagerTransformer
import com.ellenia.chaomeng.widget.UIViewPagerIndicator

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.ext.dp2px

class LevelBannerAdapter(private val observableLevelInfo: ObservableField<RespQueryGradeCenter>,
                         observableLevelList: ObservableArrayList<RespGradeItem>,
                         val onPageChangeListener: ViewPager.OnPageChangeListener)
    : AbstractSubAdapter() {

    /**
     * One pager adapter instance is shared by every view holder this adapter creates, so all of
     * them read the same info and list.
     */
    val adapter =
        LevelBannerItemAdapter(observableLevelInfo, observableLevelList)
    /**
     * Set in onCreateViewHolder; render does nothing while it is still null.
     */
    var viewPager: ViewPager? = null

    init {
        // On any grade info change, the pages are recreated (getItemPosition returns
        // POSITION_NONE) and row 0 is re-rendered, so the pager moves to the new grade's page.
        observableLevelInfo.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                adapter.notifyDataSetChanged()
                this@LevelBannerAdapter.notifyItemChanged(0, null)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        val viewPager = viewHolder.findViewById<ViewPager>(R.id.viewPager)
        val indicator = viewHolder.findViewById<UIViewPagerIndicator>(R.id.indicator)
        viewPager.adapter = adapter

        this.viewPager = viewPager
        adapter.notifyDataSetChanged()

        viewPager.setPageTransformer(false, UICustomPagerTransformer(parent.context))
        // Keeps three pages on each side of the current one attached instead of destroying them.
        viewPager.offscreenPageLimit = 3
        viewPager.pageMargin = 10.dp2px()
        viewPager.addOnPageChangeListener(onPageChangeListener)

        // The indicator is bound to a pager whose adapter is already set.
        indicator.setViewPager(viewPager)
        return viewHolder
    }

    override fun render(holder: RecyclerViewHolder, position: Int) {
        viewPager?.let { viewPager ->
            // Grade ids start at 1, pages at 0
            val currentLevelId = observableLevelInfo.get()?.gradeId?.toInt() ?: 1
            // Example: gradeId 3 selects page 2; null info or a null gradeId falls back to 1,
            // which selects page 0.
            viewPager.currentItem = currentLevelId - 1
        }
    }

    /**
     * The whole pager is a single row.
     */
    override fun getItemCount(): Int = 1

    override fun getLayoutId(): Int = R.layout.item_layout_level_banner_container

    /**
     * Builds each page from observableLevelList and reads the current grade from
     * observableLevelInfo only when the page is created.
     */
    class LevelBannerItemAdapter(
        val observableLevelInfo: ObservableField<RespQueryGradeCenter>,
        val observableLevelList: ObservableArrayList<RespGradeItem>) : PagerAdapter() {

        /**
         * Each page is keyed by its own View, which is the object that instantiateItem returns.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun getCount(): Int = observableLevelList.size

        /**
         * With POSITION_NONE, every notifyDataSetChanged destroys and recreates all pages, so new
         * order counts reach pages that were already built.
         */
        override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = observableLevelList[position]

            // Inflates with the context from Fast4Android rather than the container's context.
            val view = LayoutInflater.from(Fast4Android.CONTEXT).inflate(R.layout.item_layout_level_banner_item, container, false)
            view.findViewById<ImageView>(R.id.imageView).setImageResource(item.backgroundResId)
            view.findViewById<TextView>(R.id.tvLevelTitle).apply {
                text = item.gradeName
            }

            val currentLevelId = observableLevelInfo.get()?.gradeId?.toInt() ?: 1

            val tvCurrentOrderCount = view.findViewById<TextView>(R.id.tvCurrentOrderCount)
            val tvNextLevelCount = view.findViewById<TextView>(R.id.tvNextLevelCount)

            // This is the current grade and not the last page, so it shows the total orders and
            // how many are still needed. Example: with 4 grades and current grade 2 at position 1,
            // both lines are visible.
            if (currentLevelId == item.gradeId && position < observableLevelList.size - 1) {
                tvCurrentOrderCount.visibility = View.VISIBLE
                tvNextLevelCount.visibility = View.VISIBLE

                val totalOrderCount = observableLevelInfo.get()?.totalOrderCount ?: 0
                tvCurrentOrderCount.text = "当前总订单数：${totalOrderCount}"

                val nextLevelOrderCount = observableLevelInfo.get()?.nextCount ?: 0
                tvNextLevelCount.text = "离下一等级还差：${nextLevelOrderCount}"
            } else if (currentLevelId == item.gradeId && position == observableLevelList.size - 1) {
                val totalOrderCount = observableLevelInfo.get()?.totalOrderCount ?: 0
                tvCurrentOrderCount.visibility = View.VISIBLE
                tvNextLevelCount.visibility = View.GONE

                tvCurrentOrderCount.text = "当前总订单数：${totalOrderCount}"
            } else {
                tvCurrentOrderCount.visibility = View.GONE
                tvNextLevelCount.visibility = View.GONE
            }

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the View that instantiateItem returned; the cast relies on that object being
            // the page view itself.
            container.removeView(obj as View)
        }

    }


}
