/*
 * SmartRefreshLayout classic refresh header whose title and last-update texts are set to white
 * once, at construction.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import com.scwang.smartrefresh.layout.header.ClassicsHeader

class OrderRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ClassicsHeader(context, attrs, defStyleAttr) {

  init {
    mTitleText.setTextColor(Color.WHITE)
    mLastUpdateText.setTextColor(Color.WHITE)
  }
}
