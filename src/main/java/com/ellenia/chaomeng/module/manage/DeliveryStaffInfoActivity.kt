package com.ellenia.chaomeng.module.manage

import android.os.Bundle
import android.widget.TextView

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment
import com.ellenia.chaomeng.widget.UITitleBar
import com.google.android.material.tabs.TabLayout

import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.widget.TextViewPlus

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * A store manager's view of one rider: order counts and work time of a chosen month, one
 * DeliveryStaffInfoChildFragment tab each. Extras: "user_id" (the rider id, required) and
 * optionally "user_name" (shown as the title). The children read the month through
 * getCurrentTime and report their totals back through setLabel.
 */
@StatusColor(isDarkMode = false, isFitSystem = false, isTrans = true)
class DeliveryStaffInfoActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    private val titleBar by FindViewById<UITitleBar>(R.id.titleBar)
    private val tvTotalLabel by FindViewById<TextView>(R.id.tvTotalLabel)
    private val tvTotal by FindViewById<TextView>(R.id.tvTotal)
    private val tvTimeChooseLabel by FindViewById<TextViewPlus>(R.id.tvTimeChooseLabel)
    private val tabLayout by FindViewById<TabLayout>(R.id.tabLayout)
    private val viewPager by FindViewById<ViewPager>(R.id.viewPager)

    /**
     * The selected month, kept at its first day 00:00.
     */
    private val calendar = Calendar.getInstance()

    private lateinit var fragments: Array<DeliveryStaffInfoChildFragment>

    private val titles = arrayOf("订单数量", "在线时长")

    private val totalLabels = arrayOf("总单数", "总时长")

    override fun getResId(): Int = R.layout.activity_delivery_staff_info

    override fun initVariables(savedInstanceState: Bundle?) {
        val userId = intent.getStringExtra("user_id") ?: ""
        intent.getStringExtra("user_name")?.let {
            if (it.isNotEmpty()) titleBar.setTitle(it)
        }

        fragments = arrayOf(
                DeliveryStaffInfoChildFragment.newOrderCountFragment(userId),
                DeliveryStaffInfoChildFragment.newOnlineTimeFragment(userId)
        )

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setLabel()
            }
        })

        setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
        setLabel()

        tvTimeChooseLabel.setOnClickListener {
            // The dialog's month is 1-based, Calendar's 0-based; the day is not used.
            ChoiceDateDialogFragment.newInstance({ year, month, _ ->
                setMonth(year, month - 1)
                fragments.indices.forEach { child(it).refresh() }
            }, mode = ChoiceDateDialogFragment.MODE_CHOOSE_YEAR_MONTH)
                    .show(supportFragmentManager, ChoiceDateDialogFragment::class.java.name)
        }
    }

    /**
     * month is 0-based.
     */
    private fun setMonth(year: Int, month: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        tvTimeChooseLabel.text = SimpleDateFormat("yyyy年MM月").format(calendar.time)
    }

    /**
     * Epoch milliseconds of the selected month's first day, 00:00 local time.
     */
    fun getCurrentTime(): Long {
        return calendar.timeInMillis
    }

    /**
     * Shows the total of the tab on screen; a tab that has not loaded yet shows 0.
     */
    fun setLabel() {
        val index = viewPager.currentItem
        tvTotalLabel.text = totalLabels[index]
        tvTotal.text = child(index).total().ifEmpty { "0" }
    }

    /**
     * The tab's live fragment: after a recreation the pager keeps the restored instances (tagged
     * by FragmentPagerAdapter), not the ones built in initVariables.
     */
    private fun child(index: Int): DeliveryStaffInfoChildFragment =
            supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:$index")
                    as? DeliveryStaffInfoChildFragment ?: fragments[index]
}
