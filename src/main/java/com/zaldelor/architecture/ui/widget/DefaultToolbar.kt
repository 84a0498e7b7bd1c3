/*
 * Builds a toolbar that shows its title and navigation control in two TextViews of its own instead
 * of Toolbar's built-in ones. The init block creates and adds both views. The overridden title and
 * navigation methods act only on these views, and clicks on the button are passed to
 * onNavigationClick.
 */
package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.zaldelor.architecture.R
import com.zaldelor.architecture.anko.onSingleClick

import kotlin.properties.Delegates

import org.jetbrains.anko.dip

open class DefaultToolbar(context: Context, attrs: AttributeSet?): AbsToolbar(context, attrs) {

  private var mTitleView: TextView by Delegates.notNull<TextView>()

  private var mNaviButton: TextView by Delegates.notNull<TextView>()

  constructor(context: Context): this(context, null)

  init {
    // Zero start and end insets let the 60dp navigation button sit flush against the edge.
    setContentInsetsAbsolute(0, 0)
    fitsSystemWindows = true

    // 标题
    mTitleView = TextView(context).also {
      it.layoutParams = Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
          Toolbar.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
      }
      it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
      it.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    addView(mTitleView)

    // 自定义导航按钮
    mNaviButton = TextView(context).also {
      it.isClickable = true
      // The button is 60dp wide and as tall as the toolbar, and its icon is the left compound
      // drawable, after 15dp of left padding.
      it.layoutParams = Toolbar.LayoutParams(dip(60), Toolbar.LayoutParams.MATCH_PARENT)
      it.setPadding(dip(15), 0, 0, 0)
      it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.background_button_navi, 0, 0, 0)
    }
    addView(mNaviButton)
    mNaviButton.onSingleClick {
      // The callback receives the toolbar, not the button, and while onNavigationClick is null a
      // click does nothing.
      onNavigationClick?.invoke(this@DefaultToolbar)
    }
  }

  override fun setNavigationDrawable(drawableId: Int) =
      mNaviButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)

  override fun displayNavigationIcon(display: Boolean) {
    mNaviButton.visibility = if(display) View.VISIBLE else View.GONE
  }

  /**
   * Neither title override calls super, so titles appear only in mTitleView.
   */
  override fun setTitle(resId: Int) {
    mTitleView.setText(resId)
  }

  override fun setTitle(title: CharSequence?) {
    mTitleView.text = title
  }

  override fun setTitleColor(color: Int) {
    mTitleView.setTextColor(color)
  }
}
