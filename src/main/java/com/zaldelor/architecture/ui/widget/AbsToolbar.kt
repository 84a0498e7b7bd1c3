/*
 * Defines a Toolbar base whose subclasses must implement navigation icon, icon visibility and
 * title color changes, and which holds a navigation click callback for them to invoke.
 */
package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.Toolbar

/**
 * @brief Toolbar基类
 *
 * 抽象Toolbar的几个基本操作
 * */
abstract class AbsToolbar(context: Context, attrs: AttributeSet?): Toolbar(context, attrs) {

  var onNavigationClick: ((AbsToolbar) -> Unit)? = null

  constructor(context: Context) : this(context, null)

  abstract fun setNavigationDrawable(drawableId: Int)

  abstract fun displayNavigationIcon(display: Boolean)

  abstract fun setTitleColor(color: Int)
}
