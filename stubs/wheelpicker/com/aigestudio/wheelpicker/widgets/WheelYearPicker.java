// Stand-in for the WheelPicker library's com.aigestudio.wheelpicker.widgets.WheelYearPicker (not
// served): a wheel of the years from yearStart to yearEnd, on the current year at first.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearPicker extends WheelPicker {

    private int yearStart = 1900;
    private int yearEnd = 2100;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        fill(year);
    }

    /** Rebuilds the years and keeps [year] in the middle, or the nearest year of the range. */
    private void fill(int year) {
        List<Integer> years = new ArrayList<>();
        for (int y = yearStart; y <= yearEnd; y++) {
            years.add(y);
        }
        super.setData(years);
        setSelectedItemPosition(Math.max(yearStart, Math.min(year, yearEnd)) - yearStart);
    }

    public int getYearStart() {
        return yearStart;
    }

    public void setYearStart(int start) {
        int year = getCurrentYear();
        yearStart = start;
        if (yearEnd < yearStart) {
            yearEnd = yearStart;
        }
        fill(year);
    }

    public int getYearEnd() {
        return yearEnd;
    }

    public void setYearEnd(int end) {
        int year = getCurrentYear();
        yearEnd = end;
        if (yearStart > yearEnd) {
            yearStart = yearEnd;
        }
        fill(year);
    }

    /** The year in the middle of the wheel. */
    public int getCurrentYear() {
        return yearStart + getCurrentItemPosition();
    }

    public int getSelectedYear() {
        return getCurrentYear();
    }

    public void setSelectedYear(int year) {
        setSelectedItemPosition(Math.max(yearStart, Math.min(year, yearEnd)) - yearStart);
    }
}
