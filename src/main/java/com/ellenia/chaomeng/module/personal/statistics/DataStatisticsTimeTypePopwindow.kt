/*
 * Builds a full-width popup with two text rows for choosing monthly or daily statistics. Each row
 * carries an Int tag, and a click forwards that tag to listener. The white background together
 * with outside-touchable and focusable settings lets a tap outside the popup or the back key
 * dismiss it.
 */
package com.ellenia.chaomeng.module.personal.statistics

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.ellenia.chaomeng.R

import io.github.evnevan.android.ext.dp2px

class DataStatisticsTimeTypePopwindow(val context: Context) : PopupWindow(context, null, 0, R.style.transparent_dialog),
  View.OnClickListener {

  var listener: ((Int) -> Unit)? = null

  init {
    // Width is the full screen width in pixels, and height wraps the two rows.
    width = context.resources.displayMetrics.widthPixels
    val linearLayout = LinearLayout(context)
    linearLayout.orientation = LinearLayout.VERTICAL

    val textView = TextView(linearLayout.context)
    textView.setPadding(0, dp2px(8), 0, dp2px(8))
    textView.textSize = 16f
    textView.text = "按月统计"
    textView.gravity = Gravity.CENTER
    // Tags 0 and 1 are the same numbers as DataStatisticsModel.MONTH and DAY.
    textView.tag = 0
    textView.setOnClickListener(this)
    linearLayout.addView(textView)

    val textView1 = TextView(linearLayout.context)
    textView1.setPadding(0, dp2px(8), 0, dp2px(8))
    textView1.textSize = 16f
    textView1.text = "按日统计"
    textView1.gravity = Gravity.CENTER
    textView1.tag = 1
    textView1.setOnClickListener(this)
    linearLayout.addView(textView1)

    contentView = linearLayout
    setBackgroundDrawable(ColorDrawable(Color.WHITE))
    height = ViewGroup.LayoutParams.WRAP_CONTENT
    isOutsideTouchable = true
    isFocusable = true
  }

  /**
   * Clicking does not dismiss the popup, so the listener must do that if needed; the cast holds
   * because only the two tagged rows use this handler.
   */
  override fun onClick(v: View) {
    listener?.invoke(v.tag as Int)
  }

  /**
   * Replaces any earlier listener, the same as assigning the listener property.
   */
  fun setOnItemClickListener(listener: (Int) -> Unit) {
    this.listener = listener
  }
}
