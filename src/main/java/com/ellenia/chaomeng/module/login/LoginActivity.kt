/*
 * Hosts the login screen. On entry it ends the previous session, then pages between a login
 * fragment and a register fragment in a ViewPager that is linked to a TabLayout and a custom tab
 * line. While the pager scrolls, the header image height moves between 200dp on the first page and
 * 100dp on the second.
 */
package com.ellenia.chaomeng.module.login

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.socket.WebSocketManager
import com.ellenia.chaomeng.widget.UIRegisterTabLineView
import com.google.android.material.tabs.TabLayout
import com.tencent.android.tpush.XGPushManager
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.dp2px
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class LoginActivity : AbstractActivity<ViewDataBinding>() {

    private val imageView: AppCompatImageView by FindViewById(R.id.imageView)
    private val tabLayout: TabLayout by FindViewById(R.id.tabLayout)
    private val registerTabLineView: UIRegisterTabLineView by FindViewById(R.id.registerTabLineView)
    private val viewPager: ViewPager by FindViewById(R.id.viewPager)

    /**
     * The adapter reads these by index, and their order must match the titles array: index 0 is
     * login and index 1 is register.
     */
    val fragments = arrayOf<AbstractFragment<ViewDataBinding>>(
        LoginFragment(),
        RegisterContainerFragment()
    )

    override fun getResId(): Int = R.layout.activity_login

    override fun initVariables(savedInstanceState: Bundle?) {
        /**
         * 进入登录界面时断开连接并清除登录状态
         */
        WebSocketManager.getInstance().disConnectWebSocket("disConnect")
        // The socket disconnect, token removal and push unregistering all run before any UI setup,
        // so the screen starts logged out.
        SecondLevelCache.get().remove("token")
        XGPushManager.unregisterPush(applicationContext)

        immersionBar.keyboardEnable(true)
        OverScrollDecoratorHelper.setUpOverScroll(viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = arrayOf("登录", "注册")

            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private val heightOffset = dp2px(100)

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
                val layoutParams = imageView.layoutParams
                if (position == 0) {
                    // On page 0, positionOffset rises from 0 to 1 as the user drags toward page 1,
                    // which shrinks the image from 200dp to 100dp. At an offset of 0.5 the height
                    // is 200dp - 50dp = 150dp.
                    layoutParams.height = (dp2px(200) - heightOffset * positionOffset).toInt()
                } else {
                    // When page 1 is settled the offset is 0, so the height stays at 100dp.
                    layoutParams.height = (dp2px(100) + heightOffset * positionOffset).toInt()
                }
                // Assigning the params back makes the view lay itself out again with the new
                // height.
                imageView.layoutParams = layoutParams
            }

            override fun onPageSelected(position: Int) {
            }
        })
        tabLayout.setupWithViewPager(viewPager)
        registerTabLineView.setupWithViewPager(viewPager)
    }
}
