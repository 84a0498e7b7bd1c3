/*
 * A FrameLayout that claims every touch gesture for itself, so touches go to its own onTouchEvent
 * instead of its children.
 */
package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 拦截用户触摸事件的FrameLayout
 */
class InterceptedFrameLayout : FrameLayout {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?) = true
}
