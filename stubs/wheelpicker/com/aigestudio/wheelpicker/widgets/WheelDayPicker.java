// Stand-in for the WheelPicker library's com.aigestudio.wheelpicker.widgets.WheelDayPicker (not
// served): a wheel of the days of one month of one year, on today at first; changing the year or
// the month refits the days and keeps the day where it can.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDayPicker extends WheelPicker {

    private int year;
    private int month;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        fill(today.get(Calendar.DAY_OF_MONTH));
    }

    private void fill(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> list = new ArrayList<>();
        for (int d = 1; d <= days; d++) {
            list.add(d);
        }
        setData(list);
        setSelectedItemPosition(Math.min(day, days) - 1);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        int day = getCurrentDay();
        this.year = year;
        fill(day);
    }

    /** The month, 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        int day = getCurrentDay();
        this.month = month;
        fill(day);
    }

    /** The day of the month in the middle of the wheel. */
    public int getCurrentDay() {
        return getCurrentItemPosition() + 1;
    }

    public int getSelectedDay() {
        return getCurrentDay();
    }

    public void setSelectedDay(int day) {
        setSelectedItemPosition(day - 1);
    }
}
