/*
 * Supplies a fixed list of fragments to a pager, where a position indexes the list directly.
 */
package com.ellenia.chaomeng.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentAdapter(private val fragmentList: List<Fragment>?, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragmentList!![position]
    }

    override fun getCount(): Int {
        // A null list reports zero pages.
        return fragmentList?.size ?: 0
    }
}
