/*
 * Text view that holds an optional ScaleAnimation reference set by callers; its size-change
 * override only passes the call to AppCompatTextView.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.ScaleAnimation

import androidx.appcompat.widget.AppCompatTextView

class OrderCountTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

  var animation: ScaleAnimation? = null

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
  }

}
