/*
 * Shows a bottom-anchored wheel dialog for picking a year, a month and, unless year-month mode is
 * chosen, a day, then reports the three wheel values to a callback on confirm. newInstance stores
 * the date limits, size and mode in the arguments bundle and sets the callback on the instance
 * itself. initVariables binds the wheels, wires the buttons and narrows the year wheel's range.
 * onItemSelected then keeps the day wheel's year and month in step with the other two wheels.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.aigestudio.wheelpicker.WheelPicker
import com.aigestudio.wheelpicker.widgets.WheelDayPicker
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker
import com.aigestudio.wheelpicker.widgets.WheelYearPicker
import com.ellenia.chaomeng.R
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChoiceDateDialogFragment : AbstractDialogFragment<ViewDataBinding>(),
    WheelPicker.OnItemSelectedListener {

    companion object {
        const val MODE_CHOOSE_YEAR_MONTH_DAY = 0
        const val MODE_CHOOSE_YEAR_MONTH = 1

        /**
         * Dates are expected as yyyy-MM-dd, and only their year part is used later, so
         * "1900-01-01" gives a first selectable year of 1900.
         */
        @JvmStatic
        fun newInstance(
            onDateChoiceListener: ((year: Int, month: Int, day: Int) -> Unit),
            startDate: String = "1900-01-01",
            endDate: String = "",
            width: Int = WindowManager.LayoutParams.MATCH_PARENT,
            height: Int = dp2px(300),
            mode: Int = MODE_CHOOSE_YEAR_MONTH_DAY
        ): ChoiceDateDialogFragment {
            val fragment = ChoiceDateDialogFragment()
            fragment.onDateChoiceListener = onDateChoiceListener
            val bundle = Bundle()
            bundle.putString("startDate", startDate)
            bundle.putString("endDate", endDate)
            bundle.putInt("width", width)
            bundle.putInt("height", height)
            bundle.putInt("mode", mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set by newInstance; while it is null, confirm only dismisses the dialog.
     */
    private var onDateChoiceListener: ((year: Int, month: Int, day: Int) -> Unit)? = null

    @LayoutRes
    override fun getResId() = R.layout.dialog_fragment_choose_date

    /**
     * Must match the date format passed to newInstance; parse throws ParseException on any other
     * text.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private lateinit var pickerViewYear: WheelYearPicker
    private lateinit var pickerViewMonth: WheelMonthPicker
    private lateinit var pickerViewDay: WheelDayPicker

    override fun initVariables(container: View) {
        pickerViewYear = findViewById(R.id.pickerViewYear)
        pickerViewMonth = findViewById(R.id.pickerViewMonth)
        pickerViewDay = findViewById(R.id.pickerViewDay)
        // In year-month mode the day wheel is only hidden, so confirm still passes its current
        // day.
        if (arguments!!.getInt("mode") == MODE_CHOOSE_YEAR_MONTH) {
            pickerViewDay.visibility = View.GONE
        }
        pickerViewYear.onItemSelectedListener = this
        pickerViewMonth.onItemSelectedListener = this
        pickerViewDay.onItemSelectedListener = this
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            onDateChoiceListener?.invoke(
                pickerViewYear.currentYear,
                pickerViewMonth.currentMonth,
                pickerViewDay.currentDay
            )
            dismiss()
        }

        // A missing or empty date skips its branch and leaves that bound of the year wheel as it
        // was; for example, endDate "2020-05-17" sets yearEnd to 2020.
        val startDate = arguments!!.getString("startDate")
        val endDate = arguments!!.getString("endDate")

        // Limit the selectable year range to the years of the given start/end dates
        if (startDate != null && startDate.isNotEmpty()) {
            val date = simpleDateFormat.parse(startDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            pickerViewYear.yearStart = calendar.get(Calendar.YEAR)
        }

        if (endDate != null && endDate.isNotEmpty()) {
            val date = simpleDateFormat.parse(endDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            pickerViewYear.yearEnd = calendar.get(Calendar.YEAR)
        }
    }

    /**
     * Returns the size saved by newInstance as [width, height]; the default height is 300 dp,
     * converted to pixels when newInstance is called.
     */
    override fun setWidthAndHeight(): Array<Int> {
        val width = arguments!!.getInt("width")
        val height = arguments!!.getInt("height")
        return arrayOf(width, height)
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Compares view ids rather than references. The year wheel delivers an Int year and the month
     * wheel an Int month, and each is cast and handed to the day wheel so it follows the current
     * selection. Selections on the day wheel match neither branch and are ignored.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        if (picker.id == R.id.pickerViewYear) {
            pickerViewDay.setYear(data as Int)
        } else if (picker.id == R.id.pickerViewMonth) {
            pickerViewDay.month = data as Int
        }
    }
}
