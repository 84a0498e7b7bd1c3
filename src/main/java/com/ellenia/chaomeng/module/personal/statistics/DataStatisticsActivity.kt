/*
 * Shows a store's order statistics by month or by day and lets the user change the store, the
 * grouping and the date. Changes to the model's store, grouping type and selected date are
 * observed and each one triggers a fresh query. The returned statistics update the totals and are
 * reshaped into labelled points for the graph. Two popups and a date dialog write their choices
 * back into the model's LiveData, which starts that same observer path. A tabbed pager below holds
 * four fragments indexed 0 to 3.
 */
package com.ellenia.chaomeng.module.personal.statistics

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.user.RespDataStatistics
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment
import com.ellenia.chaomeng.module.manage.PersonalManageActivity
import com.ellenia.chaomeng.widget.DataStatistics
import com.ellenia.chaomeng.widget.DataStatisticsGraphView
import com.google.android.material.tabs.TabLayout
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.widget.TextViewPlus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@StatusColor(isTrans = true, isDarkMode = false, isFitSystem = false)
class DataStatisticsActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    override fun getResId(): Int = R.layout.activity_data_statistics

    /**
     * Built lazily through a lifecycle-aware factory, so the first access, in initView, creates or
     * reuses the activity's view model.
     */
    val model: DataStatisticsModel by lazy {
        ViewModelProviders   .of(this, LifecycleViewModelFactory(this)).get(DataStatisticsModel::class.java)
    }

    /**
     * Constructed with the model's store LiveData, so touching it also forces the model into
     * existence.
     */
    private val shopListPopupWindow: PersonalManageActivity.ShopListPopWindow by lazy {
        PersonalManageActivity.ShopListPopWindow(this, model.store)
    }

    private val dateTypePopupWindow: DataStatisticsTimeTypePopwindow by lazy {
        DataStatisticsTimeTypePopwindow(this)
    }

    /**
     * Views are set up and the observers and click handlers registered before the store list is
     * requested.
     */
    override fun initVariables(savedInstanceState: Bundle?) {
        initView()
        subscribeOnUI()
        model.queryStoreList()
    }

    private fun subscribeOnUI() {
        // Picking a store updates its name label and re-runs the statistics query for that store.
        model.store.observe(this, Observer<StoreInfo> {
            findViewById<TextViewPlus>(R.id.tvStoreName).text = it.storeName
            model.query()
        })

        // dateType: 0 = by month, 1 = by day
        model.dateType.observe(this, Observer<Int> {
            // Any value other than 0 or 1 leaves the grouping label as it was, but the date text
            // is still refreshed and a query is still made.
            when (it) {
                1 -> {
                    findViewById<TextView>(R.id.tvDataStatisticMethod).text = "按日统计"
                }
                0 -> {
                    findViewById<TextView>(R.id.tvDataStatisticMethod).text = "按月统计"
                }
            }

            findViewById<TextViewPlus>(R.id.tvDate).text = model.getFormatDate()
            model.query()
        })

        model.dateTime.observe(this, Observer<Date> {
            findViewById<TextViewPlus>(R.id.tvDate).text = model.getFormatDate()
            model.query()
        })

        // Only the three totals update on every response; the graph update further down depends on
        // the lists being present and consistent.
        model.statistics.observe(this, Observer<RespDataStatistics> {
            findViewById<TextView>(R.id.tvOrderTotalCount).text = it.totalNumber.toString()
            findViewById<TextViewPlus>(R.id.tvCompletedCount).text = "已完成 ${it.completeTotalNumber}"
            findViewById<TextViewPlus>(R.id.tvClosedCount).text = "已关闭 ${it.closeTotalNumber}"

            // Missing lists are treated as empty, so a response without them fails the check below
            // and leaves the graph showing its previous data.
            val closeNumbers = it.closeNumbers ?: emptyList()
            val completeNumbers = it.completeNumbers ?: emptyList()
            val dates = it.dates ?: emptyList()
            // All three lists must be non-empty and the same length because they are read together
            // by index when building the points.
            if (closeNumbers.isNotEmpty() && closeNumbers.size == completeNumbers.size && completeNumbers.size == dates.size) {
                // The input pattern must match the server's date strings for the current grouping;
                // a null or unexpected dateType throws rather than choosing a pattern.
                val format = when (model.dateType.value) {
                    0 -> {
                        SimpleDateFormat("yyyy-MM", Locale.CHINESE)
                    }
                    1 -> {
                        SimpleDateFormat("MM-dd", Locale.CHINESE)
                    }
                    else -> {
                        throw IllegalArgumentException("dateType is illegal")
                    }
                }

                // Labels are shorter than the input: month mode keeps only the month followed by
                // 月, and day mode turns MM-dd into MM.dd.
                val resultFormat = when (model.dateType.value) {
                    0 -> {
                        SimpleDateFormat("MM月", Locale.CHINESE)
                    }
                    1 -> {
                        SimpleDateFormat("MM.dd", Locale.CHINESE)
                    }
                    else -> {
                        throw IllegalArgumentException("dateType is illegal")
                    }
                }

                // A linked map keeps the server's order for the x-axis. Dates that format to the
                // same label overwrite the earlier value and keep the earlier position, for
                // example one month from two different years.
                val result = linkedMapOf<String, DataStatistics>()

                dates.forEachIndexed { index, s ->
                    val date = format.parse(s)
                    val text = resultFormat.format(date)
                    result[text] = DataStatistics(closeNumbers[index], completeNumbers[index])
                }

                // The highlighted label uses the same pattern as the points, so the graph can
                // match it against a key; current time is used when no date has been chosen.
                val selectDate = model.dateTime.value ?: Date()
                var text = resultFormat.format(selectDate)
                findViewById<DataStatisticsGraphView>(R.id.dataStatisticGraphView).setData(
                    result,
                    text
                )
            }
        })

        model.storeList.observe(this, Observer<List<StoreInfo>> {
            shopListPopupWindow.setData(it)
        })

        // Setting the store triggers the store observer above, which reloads the statistics.
        shopListPopupWindow.setOnItemClickListener { _, shop ->
            model.store.value = shop

            shopListPopupWindow.dismiss()
        }

        // The popup's position becomes the grouping type directly, so its rows must be ordered to
        // match the 0 and 1 values used here.
        dateTypePopupWindow.setOnItemClickListener { position ->
            model.dateType.value = position
            dateTypePopupWindow.dismiss()
        }

        // Tapping the label toggles the popup: a second tap closes it instead of opening another.
        findViewById<TextView>(R.id.tvDataStatisticMethod).setOnClickListener {
            if (dateTypePopupWindow.isShowing) {
                dateTypePopupWindow.dismiss()
            } else {
                dateTypePopupWindow.showAsDropDown(findViewById<TextViewPlus>(R.id.tvStoreName))

                PopupWindowCompat.showAsDropDown(
                    dateTypePopupWindow,
                    findViewById<TextViewPlus>(R.id.tvStoreName),
                    0,
                    0,
                    Gravity.BOTTOM
                )
            }
        }

        findViewById<TextViewPlus>(R.id.tvStoreName).setOnClickListener {
            if (shopListPopupWindow.isShowing) {
                shopListPopupWindow.dismiss()
            } else {
                shopListPopupWindow.showAsDropDown(findViewById<TextViewPlus>(R.id.tvStoreName))

                PopupWindowCompat.showAsDropDown(
                    shopListPopupWindow,
                    findViewById<TextViewPlus>(R.id.tvStoreName),
                    0,
                    0,
                    Gravity.BOTTOM
                )
            }
        }

        findViewById<TextViewPlus>(R.id.tvDate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The dialog's mode follows the grouping. Day mode asks for a full date and month
                // mode asks only for year and month, while both store the result the same way.
                when (model.dateType.value) {
                    1 -> {
                        val dialogFragment = ChoiceDateDialogFragment.newInstance({ year, month, day ->
                                val calendar = Calendar.getInstance()
                                // Calendar months start at zero, so the month from the dialog is
                                // treated as 1-based and moved down by one. The time-of-day fields
                                // keep the current time.
                                calendar.set(year, month - 1, day)
                                model.dateTime.value = calendar.time
                            })
                        // Setting dateTime from the callback triggers the date observer, which
                        // refreshes the label and queries again.
                        dialogFragment.show(supportFragmentManager, ChoiceDateDialogFragment::class.java.simpleName)
                    }
                    0 -> {
                        val dialogFragment = ChoiceDateDialogFragment.newInstance({ year, month, day ->
                                val calendar = Calendar.getInstance()
                                calendar.set(year, month - 1, day)
                                model.dateTime.value = calendar.time
                            }, mode = ChoiceDateDialogFragment.MODE_CHOOSE_YEAR_MONTH)
                        dialogFragment.show(supportFragmentManager, ChoiceDateDialogFragment::class.java.simpleName)
                    }
                }
            }
        })
    }

    private fun initView() {
        // Each fragment receives its index, and the tab titles below are matched to it by
        // position.
        val fragmentList = listOf(
            DataStatisticsFragment.newInstance(0),
            DataStatisticsFragment.newInstance(1),
            DataStatisticsFragment.newInstance(2),
            DataStatisticsFragment.newInstance(3)
        )
        val tabs = listOf("上班时长", "单量", "配送时长", "好评率")

        // The page count comes from fragmentList, so tabs must hold at least as many titles or
        // getPageTitle will index past its end.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabs[position]
            }
        }

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))

        // Before any value is set, the type counts as month mode for the initial label.
        when (model.dateType.value ?: 0) {
            0 -> findViewById<TextView>(R.id.tvDataStatisticMethod).text = "按月统计"
            1 -> findViewById<TextView>(R.id.tvDataStatisticMethod).text = "按日统计"
        }
        findViewById<TextViewPlus>(R.id.tvDate).text = model.getFormatDate()
    }
}
