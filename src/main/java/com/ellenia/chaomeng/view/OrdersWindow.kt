/*
 * A popup offering order filters as radio buttons. The checked one is reported to a callback as a
 * label plus a period code of 1, 2 or 3. setCheck selects a button by that code, with code n
 * mapping to child index n-1.
 */
package com.ellenia.chaomeng.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup

import com.ellenia.chaomeng.R

class OrdersWindow(context: Context) : PopupWindow(context, null, 0, R.style.transparent_dialog) {

    var ordersRadio: RadioGroup

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.window_orderlist, null)
        contentView = inflate
        ordersRadio = inflate.findViewById(R.id.rg_orders)
        // A background drawable is set so that touches outside the popup can dismiss it.
        setBackgroundDrawable(BitmapDrawable())
        val resources = context.resources
        width = resources.displayMetrics.widthPixels;
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * Check IDs other than the three listed buttons are ignored. Once this listener is installed,
     * checking a button through setCheck can also trigger the callback.
     */
    fun onItemCheck(onCheck: (String, Int) -> Unit) {
        ordersRadio.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rbtn_order_today -> onCheck("当日全部订单", 1)
                    R.id.rbtn_order_week -> onCheck("当周全部订单", 2)
                    R.id.rbtn_order_month -> onCheck("当月全部订单", 3)
                    else -> {

                    }
                }
            }
        })
        dismiss()
    }


    fun setCheck(type: Int) {
        // Every child is cast to RadioButton, so the group must contain nothing else.
        for (index in 0 until ordersRadio.childCount) {
            val radioButton = ordersRadio.getChildAt(index) as RadioButton
            radioButton.isChecked = false
        }

        // type must be between 1 and childCount; for example, type 3 checks the child at index 2.
        val radioButton1 = (ordersRadio.getChildAt(type - 1)) as RadioButton
        radioButton1.isChecked = true
    }

}
