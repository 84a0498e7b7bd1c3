/*
 * Lets a ViewPager turn off swiping. When enableSwipe is false, both touch hooks return false, so
 * the pager neither takes gestures from its children nor scrolls, while page changes made in code
 * are unaffected.
 */
package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.zaldelor.architecture.R

/**
 * 继承ViewPager重写了滑动事件可以控制ViewPager是否可以被滑动
 *
 * 可在xml中设置是否禁用滑动，默认允许滑动。
 * */
class EnhencedViewPager(context: Context, attrs: AttributeSet?): ViewPager(context, attrs) {

  var enableSwipe: Boolean = true

  init {
    attrs?.let {
      // The attribute is read only when the view is inflated with attributes, and it defaults to
      // true. The array is recycled after use.
      val array = context.obtainStyledAttributes(attrs, R.styleable.EnhencedViewPager, 0, 0)
      enableSwipe = array.getBoolean(R.styleable.EnhencedViewPager_yjlc_enable_swipe, true)
      array.recycle()
    }
  }

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    return if (enableSwipe) (super.onInterceptTouchEvent(ev)) else false
  }

  override fun onTouchEvent(ev: MotionEvent?): Boolean {
    return if (enableSwipe) (super.onTouchEvent(ev)) else false
  }
}
