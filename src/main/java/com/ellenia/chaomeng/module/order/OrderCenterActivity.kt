/*
 * Builds an order center screen with three tabs over a ViewPager of three child fragments, a
 * keyword search field, and a drop-down window that sets the time scope of the first fragment.
 * initVariables builds the pager before the search input, then may jump to the third page when an
 * intent flag asks for it. Tab clicks change the page, except that a click on the first tab while
 * it is already showing opens or closes the drop-down. Page changes keep exactly one tab selected
 * and retint the first tab's icons. The fragments array is shared by the search, scope and adapter
 * code and always holds the instances the pager has attached.
 */
package com.ellenia.chaomeng.module.order

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.view.OrdersWindow
import com.ellenia.chaomeng.view.widget.EditView
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.widget.TextViewPlus

@StatusColor(isDarkMode = true, isTrans = false, isFitSystem = true)
class OrderCenterActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

  private val inputLayout: FrameLayout by FindViewById(R.id.inputLayout)
  private val inputSearchOrder: EditView by FindViewById(R.id.inputSearchOrder)
  private val tvSearchLabel: TextView by FindViewById(R.id.tvSearchLabel)
  private val tvTodayAllOrder: TextViewPlus by FindViewById(R.id.tvTodayAllOrder)
  private val tvCanceledOrder: TextView by FindViewById(R.id.tvCanceledOrder)
  private val tvCanRequestOrder: TextView by FindViewById(R.id.tvCanRequestOrder)
  private val commonUtil by lazy(LazyThreadSafetyMode.NONE) { CommonUtil(applicationContext) }
  private val orderWindow by lazy(LazyThreadSafetyMode.NONE) { OrdersWindow(this@OrderCenterActivity) }
  /**
   * Filled in initViewPager, which must run before any search or scope callback reads it.
   */
  private lateinit var fragments: Array<OrderCenterChildFragment>
  private val viewPager: ViewPager by FindViewById(R.id.viewPager)

  override fun getResId(): Int = R.layout.activity_order_center

  override fun initVariables(savedInstanceState: Bundle?) {
    val boolean = intent.getBooleanExtra("arg_route_to_request", false)
    setStatusColor(R.color.ui_undefined_color_ededed)

    initViewPager()
    initInputLayout()

    // Runs after the adapter exists, so the jump fires onPageSelected(2) and moves the tab
    // highlight to the third tab.
    if (boolean) {
      viewPager.currentItem = 2
    }
  }

  private fun initInputLayout() {
    inputLayout.setOnClickListener {
      tvSearchLabel.visibility = View.GONE
      inputSearchOrder.visibility = View.VISIBLE

      // Deferred until after the visibility change is processed, so focus and the soft keyboard go
      // to a view that is already shown.
      inputSearchOrder.post(object : Runnable {
        override fun run() {
          inputSearchOrder.isFocusable = true
          inputSearchOrder.isFocusableInTouchMode = true
          inputSearchOrder.requestFocus()

          commonUtil.openSoftInput(inputSearchOrder)
        }
      })
    }

    // Returns true only for the search action, which consumes it; every other action is left to
    // default handling.
    inputSearchOrder.setOnEditorActionListener { v, actionId, event ->
      var isDeal = false
      when (actionId) {
        EditorInfo.IME_ACTION_SEARCH -> {
          isDeal = true

          // All three pages get the same keyword, so each list filters by it regardless of which
          // page is showing.
          fragments.forEach { fragment ->
            fragment.refreshByKeyword(inputSearchOrder.text.toString())
          }

          commonUtil.closeSoftInput(inputSearchOrder)
        }
      }
      isDeal
    }
  }

  private fun initViewPager() {
    val tabs = arrayOf(tvTodayAllOrder, tvCanceledOrder, tvCanRequestOrder)
    fragments = arrayOf(
        OrderCenterChildFragment.newInstance(0), OrderCenterChildFragment.newInstance(1),
        OrderCenterChildFragment.newInstance(2)
    )

    // Each choice refreshes only the first fragment: today gives scope 1, week gives 2 and month
    // gives 3. The first tab's label changes to match, and the window closes.
    orderWindow.ordersRadio
        .setOnCheckedChangeListener { group, checkedId ->
          when (checkedId) {
            R.id.rbtn_order_today -> {
              fragments[0].refreshByScope(1)
              tvTodayAllOrder.text = "当日全部订单"
              orderWindow.dismiss()
            }
            R.id.rbtn_order_week -> {
              fragments[0].refreshByScope(2)
              tvTodayAllOrder.text = "当周全部订单"
              orderWindow.dismiss()
            }
            R.id.rbtn_order_month -> {
              fragments[0].refreshByScope(3)
              tvTodayAllOrder.text = "当月全部订单"
              orderWindow.dismiss()
            }
          }
        }
    orderWindow.dismiss()

    viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
      override fun getItem(position: Int): Fragment {
        return fragments[position]
      }

      // After state restoration the pager can hand back a fragment the FragmentManager recreated
      // instead of the one from getItem. Writing it back keeps later refresh calls pointed at the
      // pages actually on screen.
      override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        fragments[position] = fragment as OrderCenterChildFragment
        return fragment
      }

      override fun getCount(): Int {
        return fragments.size
      }
    }

    // A limit of 3 covers both neighbour pages, so all three fragments stay alive to receive
    // keyword and scope refreshes.
    viewPager.offscreenPageLimit = 3
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(position: Int) {
        tabs.forEach { view ->
          view.isSelected = false
        }
        tabs[position].isSelected = true
        onFirstTabSelectedChanged(position == 0)
      }
    })

    // The tab index is read from the view's tag. For example, tapping tvCanceledOrder reads tag 1
    // and shows page 1. Tapping tvTodayAllOrder from page 2 switches to page 0 instead of opening
    // the window.
    val listener = View.OnClickListener {
      if (viewPager.currentItem == 0 && it == tvTodayAllOrder) {
        if (orderWindow.isShowing) {
          orderWindow.dismiss()
        } else {
          orderWindow.showAsDropDown(tvTodayAllOrder)
        }
      } else {
        val intValue = it.tag as Int
        viewPager.currentItem = intValue
      }
    }
    tabs.forEachIndexed { index, view ->
      view.tag = index
      view.setOnClickListener(listener)
    }
    // ViewPager does not report the initial page 0 through onPageSelected, so the first tab's
    // selected state and tint are set here by hand.
    onFirstTabSelectedChanged(true)
    tvTodayAllOrder.isSelected = true
  }

  private fun onFirstTabSelectedChanged(selected: Boolean) {
    // compoundDrawables has four entries, one per side, and a side with no drawable is null, hence
    // the safe calls.
    tvTodayAllOrder.compoundDrawables.forEach {
      if (selected) {
        it?.setTint(ContextCompat.getColor(this@OrderCenterActivity, R.color.ui_undefined_color_e64f4e))
      } else {
        it?.setTint(ContextCompat.getColor(this@OrderCenterActivity, R.color.ui_undefined_color_999999))
      }
    }
  }

  override fun finish() {
    // Hides the keyboard before the activity closes so it does not stay open over the previous
    // screen.
    commonUtil.closeSoftInput(inputSearchOrder)
    super.finish()
  }
}
