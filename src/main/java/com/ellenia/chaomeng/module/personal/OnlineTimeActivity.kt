/*
 * Shows the user's total online hours and hosts two paged lists of online time, one daily and one
 * weekly, for a chosen month. The activity keeps a Calendar pinned to the first instant of the
 * selected month. Both fragments read it through getCurrentTime when they load, so setMonth must
 * run before a refresh for a new month to take effect. Picking a date in the dialog updates that
 * Calendar and then asks every fragment to refresh. The correction button sends a date range to
 * the server and, on success, reloads the total from the user info.
 */
package com.ellenia.chaomeng.module.personal

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.google.android.material.tabs.TabLayout
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.widget.TextViewPlus
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@StatusColor(isDarkMode = false, isFitSystem = false, isTrans = true)
class OnlineTimeActivity : AbstractActivity<ViewDataBinding>() {

    private val tvTotalTime by FindViewById<TextView>(R.id.tvTotalTime)
    private val tabLayout by FindViewById<TabLayout>(R.id.tabLayout)
    private val tvCorrection by FindViewById<TextView>(R.id.tvCorrection)
    private val viewPager by FindViewById<ViewPager>(R.id.viewPager)
    private val tvTimeChooseLabel by FindViewById<TextViewPlus>(R.id.tvTimeChooseLabel)

    /**
     * Shared month anchor: only setMonth writes it, and getCurrentTime exposes it to the
     * fragments.
     */
    private val calendar = Calendar.getInstance()

    private val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }

    /**
     * Position 0 is the day list and position 1 the week list, matching the adapter titles.
     */
    val fragments = arrayOf(
        OnlineTimeFragment.newDayInstance(),
        OnlineTimeFragment.newWeekInstance()
    )

    override fun getResId(): Int = R.layout.activity_online_time

    override fun initVariables(savedInstanceState: Bundle?) {
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                // Fixed to the size of fragments, so adding a page means changing this count and
                // the titles too.
                return 2
            }

            val titles = arrayOf("每日时长", "每周时长")

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        }

        // request a correction for the range from the first of this month to today's midnight
        tvCorrection.setOnClickListener {
            // Starts from the real current date, not the selected month, so the correction range
            // ignores the month shown in the label.
            val currentCalendar = Calendar.getInstance()
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
            currentCalendar.set(Calendar.MINUTE, 0)
            currentCalendar.set(Calendar.SECOND, 0)
            currentCalendar.set(Calendar.MILLISECOND, 0)

            val endTime = currentCalendar.timeInMillis
            // For example, on the 15th at 10:30 the end is the 15th at 00:00 and the start is the
            // 1st at 00:00. On the 1st, both are the same instant.
            currentCalendar.set(Calendar.DAY_OF_MONTH, 1)
            val startTime = currentCalendar.timeInMillis

            Log.d(
                "devlog",
                "startTime : ${SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    Date(startTime)
                )} \nendTime : ${SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    Date(endTime)
                )}"
            )

            // Both bounds are sent as epoch milliseconds converted to strings.
            userService.requestCorrect(startTime.toString(), endTime.toString())
                .compose(observableBindLifecycleWithSwitchSchedule())
                .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(
                    this,
                    DeliveryProgressController()
                ) {

                    override fun onSuccess(resp: BaseResponse<Any>) {
                        // Only the total is reloaded here; the fragment lists keep their current
                        // data.
                        queryTotalTime()
                    }

                    override fun onError(throwable: Throwable) {
                        // The base handling runs before the error toast is shown.
                        super.onError(throwable)

                        AndroidToastSubscriber.doOnErrorToast(throwable)
                    }
                })

        }
        queryTotalTime()
        // Calendar.MONTH is already zero-based, so it passes straight through to setMonth.
        setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))

        tvTimeChooseLabel.setOnClickListener {
            // The upper bound allows choosing dates up to the end of next year.
            ChoiceDateDialogFragment.newInstance({ year, month, dayOfMonth ->
                setMonth(year, month - 1)
                fragments.forEach {
                    it.refresh()
                }
            }, endDate = "${Calendar.getInstance().get(Calendar.YEAR) + 1}-12-31")
                .show(supportFragmentManager, ChoiceDateDialogFragment::class.java.name)
        }
    }

    /**
     * The total is taken from the user info's totalHours string. Failures get only
     * AndroidSubscriber's default handling.
     */
    private fun queryTotalTime() {
        userService.queryUserInfo()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidSubscriber<BaseResponse<RespUserInfo>>() {
                override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                    tvTotalTime.text = resp.data.totalHours
                }
            })
    }

    /**
     * Expects a zero-based month, as Calendar.MONTH does.
     */
    private fun setMonth(year: Int, month: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)

        //到月初第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Zeroing the time fields makes the result identical for any call within the same month.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val simpleDateFormat = SimpleDateFormat("yyyy年MM月")
        tvTimeChooseLabel.text = simpleDateFormat.format(calendar.time)
    }

    /**
     * Returns midnight on the first of the selected month in the device time zone, as epoch
     * milliseconds.
     */
    fun getCurrentTime(): Long {
        return calendar.time.time
    }
}
