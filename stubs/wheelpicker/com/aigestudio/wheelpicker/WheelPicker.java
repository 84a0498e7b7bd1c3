// Stand-in for the WheelPicker library's com.aigestudio.wheelpicker.WheelPicker (not served): a
// vertical wheel of items drawn as text, the current one in the middle. Dragging turns it and
// snaps to an item; tapping an item above or below brings it to the middle. A change made by the
// user is reported to the OnItemSelectedListener. Until it is given data it shows sample items.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Items shown at once: the current one and three on each side. */
    private static final int VISIBLE_ITEMS = 7;

    /** Like the library's wheel, one that is given no data shows sample items until data is set. */
    private List data = sampleItems();
    private int currentItemPosition = 0;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int touchSlop;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(18 * scaled);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(density);
        itemHeight = (int) (40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static List sampleItems() {
        List items = new ArrayList();
        for (int i = 1; i <= 5; i++) {
            items.add("Item " + i);
        }
        return items;
    }

    /** The items; never null. */
    public List getData() {
        return data;
    }

    /** Replaces the items (null means none); the current position stays, within the new items. */
    public void setData(@Nullable List data) {
        this.data = data == null ? new ArrayList() : data;
        if (currentItemPosition > this.data.size() - 1) {
            currentItemPosition = Math.max(this.data.size() - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    /** The position of the item in the middle. */
    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public int getSelectedItemPosition() {
        return currentItemPosition;
    }

    /** Moves the wheel to this item without telling the listener, as a program's choice. */
    public void setSelectedItemPosition(int position) {
        currentItemPosition = clamp(position);
        dragOffset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Nullable
    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    private int clamp(int position) {
        if (data.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    /** A move made by the user: the listener hears of it when the item changes. */
    private void selectByUser(int position) {
        int target = clamp(position);
        dragOffset = 0;
        invalidate();
        if (target == currentItemPosition || data.isEmpty()) {
            return;
        }
        currentItemPosition = target;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(target), target);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItemPosition - half; i <= currentItemPosition + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = centerY + (i - currentItemPosition) * itemHeight + dragOffset;
            float distance = Math.min(Math.abs(y - centerY) / (itemHeight * half), 1f);
            textPaint.setColor(i == currentItemPosition && dragOffset == 0 ? 0xff333333 : 0xff999999);
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Not past the first or the last item.
                    float max = currentItemPosition * itemHeight;
                    float min = -(data.size() - 1 - currentItemPosition) * itemHeight;
                    dragOffset = Math.max(min, Math.min(max, dy));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    selectByUser(currentItemPosition - Math.round(dragOffset / itemHeight));
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    selectByUser(currentItemPosition + Math.round((event.getY() - centerY) / itemHeight));
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragOffset = 0;
                invalidate();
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
