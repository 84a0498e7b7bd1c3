// Stand-in for CalendarView's com.haibin.calendarview.CalendarView (not served): a month grid
// (weeks from Sunday) starting on the current month. scrollToPre/scrollToNext turn the month and
// report it; tapping a day selects it and reports it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class CalendarView extends View {

    public interface OnMonthChangeListener {
        /** [month] is 1 to 12. */
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, because it has no date range; the library
         * calls it when a tapped day falls outside the range set on it.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int year;
    /** 1 to 12. */
    private int month;
    private Calendar selected;
    private OnMonthChangeListener onMonthChangeListener;
    private OnCalendarSelectListener onCalendarSelectListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float weekHeight;
    private final float density;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        weekHeight = 30 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        selectedPaint.setColor(0xff3f9fe0);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
    }

    public void setOnMonthChangeListener(@Nullable OnMonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(@Nullable OnCalendarSelectListener listener) {
        this.onCalendarSelectListener = listener;
    }

    /**
     * These calls change the month at once, and nothing else does; the library also lets the user
     * swipe between months, which this stub cannot.
     */
    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        int index = year * 12 + (month - 1) + delta;
        year = index / 12;
        month = index % 12 + 1;
        invalidate();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(year, month);
        }
    }

    /** 0 for Sunday to 6 for Saturday: the column of the month's first day. */
    private int firstColumn() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom() - weekHeight) / 6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (7 * 44 * density), widthMeasureSpec);
        int height = resolveSize((int) (weekHeight + 6 * 44 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float row = rowHeight();
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        textPaint.setColor(0xff999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], getPaddingLeft() + cell * (i + 0.5f), getPaddingTop() + weekHeight / 2f + baseline, textPaint);
        }
        int first = firstColumn();
        int days = daysInMonth();
        // Only the shown month's days are drawn and can be tapped, and the other cells stay blank;
        // the library by default also fills the grid with days of the months around it.
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            float cx = getPaddingLeft() + cell * (index % 7 + 0.5f);
            float cy = getPaddingTop() + weekHeight + row * (index / 7 + 0.5f);
            boolean isSelected = selected != null && selected.getYear() == year && selected.getMonth() == month
                    && selected.getDay() == day;
            if (isSelected) {
                canvas.drawCircle(cx, cy, Math.min(cell, row) * 0.4f, selectedPaint);
            }
            textPaint.setColor(isSelected ? 0xffffffff : 0xff333333);
            canvas.drawText(String.valueOf(day), cx, cy + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                float x = event.getX() - getPaddingLeft();
                float y = event.getY() - getPaddingTop() - weekHeight;
                if (x < 0 || y < 0) {
                    return true;
                }
                int column = (int) (x / cellWidth());
                int rowIndex = (int) (y / rowHeight());
                int day = rowIndex * 7 + column - firstColumn() + 1;
                if (column < 7 && rowIndex < 6 && day >= 1 && day <= daysInMonth()) {
                    Calendar calendar = new Calendar();
                    calendar.setYear(year);
                    calendar.setMonth(month);
                    calendar.setDay(day);
                    selected = calendar;
                    invalidate();
                    performClick();
                    if (onCalendarSelectListener != null) {
                        onCalendarSelectListener.onCalendarSelect(calendar, true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
