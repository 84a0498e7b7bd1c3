/*
 * Shows the items of a RecyclerView adapter as ViewPager pages, with each page's view holder as
 * its key. When a page is created, a holder of the position's view type is taken from the shared
 * pool or created, then bound and its itemView added to the pager. When a page is destroyed, its
 * view is removed and the holder goes back to the pool for reuse.
 */
package io.github.evnevan.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class WrapperPagerAdapter<T : RecyclerViewHolder>(
    private val recyclerAdapter: RecyclerView.Adapter<T>,
    private val pool: RecyclerView.RecycledViewPool
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewType = recyclerAdapter.getItemViewType(position)
        // Reuse a pooled holder of this view type, otherwise let the adapter create one
        val holder =
            pool.getRecycledView(viewType) ?: recyclerAdapter.createViewHolder(container, viewType)
        // The pool returns a plain ViewHolder, so this cast assumes every holder pooled under this
        // view type is a T.
        @Suppress("UNCHECKED_CAST")
        recyclerAdapter.onBindViewHolder(holder as T, position)
        container.addView(holder.itemView, ViewPager.LayoutParams())
        return holder
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // A view matches a page only if it is the itemView of the holder that instantiateItem
        // returned.
        return obj is RecyclerView.ViewHolder && view == obj.itemView
    }

    override fun getCount(): Int {
        return recyclerAdapter.itemCount
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is RecyclerView.ViewHolder) {
            container.removeView(obj.itemView)
            // The view is removed before the holder is pooled, so a reused holder's itemView is no
            // longer in the pager when it is added again.
            pool.putRecycledView(obj)
        }
    }
}
