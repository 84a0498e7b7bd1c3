/*
 * Shows a month calendar in a dialog, with a year-month heading and arrows that page it one month
 * back or forward. The heading starts at the current month and follows every month change the
 * calendar reports. Callers register a selection callback with onSelectDate. setMode picks whether
 * a selected day's time is kept as the start or the end date, and the mode is read at selection
 * time, so it can change after onSelectDate.
 */
package com.ellenia.chaomeng.view.calendar

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.ellenia.chaomeng.R
import com.haibin.calendarview.CalendarView
import com.zaldelor.architecture.anko.onSingleClick
import java.util.Calendar

/**
 * 日历弹窗
 */
class CalendarDialog(context: Context) : Dialog(context) {

    private val mCalendarView: CalendarView
    private val mSwitchLeft: ImageView
    private val mSwitchRight: ImageView
    private val mDateText: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar, null)
        mCalendarView = view.findViewById(R.id.calendar_view)
        mDateText = view.findViewById(R.id.text_calendar)
        mSwitchLeft = view.findViewById(R.id.img_calendar_left)
        mSwitchRight = view.findViewById(R.id.img_calendar_right)

        setContentView(view)
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so 1 is added: in March it returns 2 and the heading shows
        // 3月.
        mDateText.text = "${calendar?.get(Calendar.YEAR)}年${calendar?.get(Calendar.MONTH)?.plus(1)}月"

        mSwitchLeft.onSingleClick {
            mCalendarView.scrollToPre()
        }
        mSwitchRight.onSingleClick {
            mCalendarView.scrollToNext()
        }
        // Keeps the heading in step with paging, whether it comes from the arrows or from swiping
        // the calendar itself.
        mCalendarView.setOnMonthChangeListener { year, month ->
            mDateText.text = "${year}年${month}月"
        }
    }

    /**
     * 选择时间
     *
     */
    fun onSelectDate(selectDate: ((timeMillis: Long?, date: String?) -> Unit)?) {
        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                calendar ?: selectDate?.invoke(null, null)
                if (mMode == MODE_START_DATE) {
                    mStartDate = calendar?.timeInMillis
                } else {
                    mEndDate = calendar?.timeInMillis
                }
                // The date string is joined as year-month-day with no zero padding, so
                // single-digit months and days stay one digit.
                selectDate?.invoke(calendar?.timeInMillis, "${calendar?.year}-${calendar?.month}-${calendar?.day}")
            }

            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {}
        })
    }

    private var mStartDate: Long? = 0
    private var mEndDate: Long? = 0

    //初始化模式 --开始日期
    private var mMode = MODE_START_DATE

    /**
     * 设置模式
     * @param mode  MODE_START_DATE、MODE_END_DATE
     */
    fun setMode(mode: Int) {
        mMode = mode
    }

    companion object {
        const val MODE_START_DATE = 0
        const val MODE_END_DATE = 1
    }
}
