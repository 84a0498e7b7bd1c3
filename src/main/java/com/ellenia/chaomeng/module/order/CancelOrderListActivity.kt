/*
 * Shows a list screen whose container is filled, during setup, with an OrderListFragment created
 * with argument 3, under a status bar color set from resources.
 */
package com.ellenia.chaomeng.module.order

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.home.OrderListFragment
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractActivity

@StatusColor(isTrans = false, isDarkMode = true, isFitSystem = true)
class CancelOrderListActivity : AbstractActivity<ViewDataBinding>() {

  override fun getResId(): Int = R.layout.activity_cancel_order_list

  override fun initVariables(savedInstanceState: Bundle?) {
    setStatusColor(R.color.ui_undefined_color_ededed)

    // replace removes any fragment already in R.id.container before adding the new list, so a
    // repeated setup does not stack lists.
    supportFragmentManager.beginTransaction()
        .replace(
            R.id.container,
            OrderListFragment.newInstance(3)
        )
        .commit()
  }
}
