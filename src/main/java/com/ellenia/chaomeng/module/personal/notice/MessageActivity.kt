/*
 * Shows four tabs of message lists, each a MessageListFragment for one message type, paged by a
 * ViewPager linked to a TabLayout. The title bar's right button calls readMessage, and on success
 * it calls onReadMessage on every page. On failure it runs the default error handling and then
 * shows a toast. updateTabCount maps message types back to tab positions through typeArr, so it
 * can add a count to the titles from templateArr. typeArr, templateArr and the fragment list must
 * stay in the same order for titles, pages and counts to line up.
 */
package com.ellenia.chaomeng.module.personal.notice

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.NoticeService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.setupRightView
import com.ellenia.chaomeng.widget.UITitleBar
import com.google.android.material.tabs.TabLayout
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class MessageActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

  private val tabLayout: TabLayout by FindViewById(2131297152)

  private val titleBar: UITitleBar by FindViewById(2131297268)

  private val viewPager: ViewPager by FindViewById(2131297499)

  override fun getResId(): Int = R.layout.activity_message

  // Message types in the same order as the tabs
  private val typeArr = listOf(99, 1, 2, 0)

  /**
   * Tab titles; updateTabCount also restores these plain texts when a count is zero or missing.
   */
  internal val templateArr = listOf("全部", "重要通知", "活动通知", "系统通知")

  override fun initVariables(savedInstanceState: Bundle?) {
    setStatusColor(R.color.ui_undefined_color_ededed)

    // The four instances are made once and kept in this list, so the pager hands out these same
    // objects and the read-all callback reaches them.
    val fragments = listOf(
        MessageListFragment.newInstance(99),
        MessageListFragment.newInstance(1),
        MessageListFragment.newInstance(2),
        MessageListFragment.newInstance(0))

    titleBar.setupRightView("一键已读", R.color.ui_undefined_color_333333, View.OnClickListener {
      noiceService.readMessage()
          .compose(observableBindLifecycleWithSwitchSchedule())
          .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(this, DeliveryProgressController()) {
            override fun onSuccess(resp: BaseResponse<Any>) {
              // Pages are told only after the server call succeeds; on error they are left
              // unchanged.
              fragments.forEach {
                it.onReadMessage()
              }
            }

            override fun onError(throwable: Throwable) {
              // The base error handling runs first, then the error is shown as a toast.
              super.onError(throwable)

              AndroidToastSubscriber.doOnErrorToast(throwable)
            }
          })
    })

    tabLayout.setupWithViewPager(viewPager)

    // A limit of 4 with only four pages keeps every page alive while swiping, so none is destroyed
    // and rebuilt.
    viewPager.offscreenPageLimit = 4
    viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
      override fun getItem(position: Int): Fragment {
        return fragments[position]
      }

      override fun getCount(): Int {
        return fragments.size
      }

      override fun getPageTitle(position: Int): CharSequence? {
        return templateArr[position]
      }
    }
  }

  /**
   * For example, the entry 1 to 3 finds index 1 in typeArr and sets that tab to "重要通知(3)". A type
   * missing from typeArr gives index -1, getTabAt returns null for it, and the entry is skipped.
   */
  fun updateTabCount(messageType: Int, map: Map<Int, Int?>) {
    map.forEach {
      val index = typeArr.indexOf(it.key)
      val tab = tabLayout.getTabAt(index)
      if (tab != null) {
        // A null count is treated as 0, so null and non-positive counts both show the plain title.
        if ((it.value ?: 0) > 0) {
          tab.text = "${templateArr[index]}(${it.value})"
        }else{
          tab.text = templateArr[index]
        }
      }
    }
  }

  /**
   * Resolved on the first tap of the read-all button.
   */
  internal val noiceService: NoticeService by lazy {
    getComponentService(NetworkManager::class.java).getService(NoticeService::class.java)
  }
}
