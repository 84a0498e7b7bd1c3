/*
 * Full-screen-width popup listing four sort options, with one shown as selected. The caller's
 * default type is highlighted at construction; tapping an option reports its SORT_ constant to
 * onItemClickListener, moves the selection to it and closes the popup.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ellenia.chaomeng.R

class SortWindow(
    context: Context,
    defaultSortType: Int = SORT_PICKUP,
    val onItemClickListener: (type: Int) -> Unit
) :
    PopupWindow(context, null, 0, R.style.transparent_dialog) {

    /**
     * Type codes passed to onItemClickListener and accepted as defaultSortType.
     */
    companion object {
        const val SORT_PICKUP = 1
        const val SORT_DELIVERY = 2
        const val SORT_MONEY = 3
        const val SORT_TIME = 4
    }

    private var mLayout: ConstraintLayout
    private var mMoneyText: TextView
    private var mPickupText: TextView
    private var mDeliveryText: TextView
    private var tvTimeSort:TextView

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.window_sort, null)
        mLayout = contentView.findViewById(R.id.container)
        mMoneyText = contentView.findViewById(R.id.text_money)
        mPickupText = contentView.findViewById(R.id.text_pickup)
        mDeliveryText = contentView.findViewById(R.id.text_delivery)
        tvTimeSort = contentView.findViewById(R.id.text_time)
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#7f000000")))

        // Focusable plus outside-touchable lets a tap outside the content, or the back key, close
        // the popup.
        isFocusable = true
        isOutsideTouchable = true
        setSelect(defaultSortType)

        // Each handler notifies the listener first, then moves the highlight, then dismisses.
        mMoneyText.setOnClickListener {
            onItemClickListener.invoke(SORT_MONEY)
            updateStatus(mMoneyText)
            dismiss()
        }
        mDeliveryText.setOnClickListener {
            onItemClickListener.invoke(SORT_DELIVERY)
            updateStatus(mDeliveryText)
            dismiss()
        }
        mPickupText.setOnClickListener {
            onItemClickListener.invoke(SORT_PICKUP)
            updateStatus(mPickupText)
            dismiss()
        }

        tvTimeSort.setOnClickListener {
            onItemClickListener.invoke(SORT_TIME)
            updateStatus(tvTimeSort)
            dismiss()
        }

        // Width is the full display width in pixels; height follows the content.
        width = context.resources.displayMetrics.widthPixels
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * An unknown type matches no branch, leaving every option unselected.
     */
    private fun setSelect(type: Int) {
        when (type) {
            SORT_PICKUP -> updateStatus(mPickupText)
            SORT_DELIVERY -> updateStatus(mDeliveryText)
            SORT_MONEY -> updateStatus(mMoneyText)
            SORT_TIME -> updateStatus(tvTimeSort)
        }
    }

    /**
     * Clears all four options before selecting one, so at most one is selected; e.g.
     * updateStatus(mMoneyText) leaves only the money option selected.
     */
    private fun updateStatus(textView: TextView) {
        mMoneyText.isSelected = false
        mPickupText.isSelected = false
        mDeliveryText.isSelected = false
        tvTimeSort.isSelected = false
        textView.isSelected = true
    }

}
