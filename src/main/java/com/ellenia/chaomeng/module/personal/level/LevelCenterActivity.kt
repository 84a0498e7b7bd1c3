/*
 * Builds a grade center screen with a top pager of grade banners and a bottom two-page fragment
 * pager that has tab labels and a sliding underline. initVariables sets the title bar help action,
 * builds the bottom pager, then starts requestLevel. requestLevel fetches user info and all grades
 * together, fills the shared observable fields, then chains into the grade-center query. Only when
 * that query succeeds does the first bottom fragment get the grade list and the top pager get
 * built, so LevelBannerItemAdapter always sees filled data.
 */
package com.ellenia.chaomeng.module.personal.level

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.grade.RespGradeItem
import com.ellenia.chaomeng.data.entity.grade.RespQueryGradeCenter
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.GradeService
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.utilities.routeH5Page
import com.ellenia.chaomeng.utilities.setupRightView
import com.ellenia.chaomeng.widget.UICustomPagerTransformer
import com.ellenia.chaomeng.widget.UITitleBar
import com.ellenia.chaomeng.widget.UIViewPagerIndicator
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

/**
 * 等级中心
 */
@StatusColor(isDarkMode = true, isFitSystem = true, isTrans = false)
class LevelCenterActivity : AbstractSwipeBackActivity<ViewDataBinding>() {
    /**
     * Grade id checked by the filter in requestLevel: it is either the only grade kept or the one
     * grade removed, depending on the intent flag.
     */
    private val personalDeliveryLevelId = 7//个人配送等级id
    private val titleBar: UITitleBar by FindViewById(R.id.titleBar)
    private val viewPager: ViewPager by FindViewById(R.id.viewPager)
    private val indicator: UIViewPagerIndicator by FindViewById(R.id.indicator)
    private val tvPermissionCenter: TextView by FindViewById(R.id.tvPermissionCenter)
    private val tvScore: TextView by FindViewById(R.id.tvScore)
    private val line: View by FindViewById(R.id.line)
    private val bottomViewPager: ViewPager by FindViewById(R.id.bottomViewPager)

    override fun getResId(): Int {
        return R.layout.activity_level_center
    }

    private val gradeService by lazy {
        getComponentService(NetworkManager::class.java)
            .getService(GradeService::class.java)
    }

    private val userService by lazy {
        getComponentService(NetworkManager::class.java)
            .getService(UserService::class.java)
    }

    /**
     * Index 0 is the permission page and index 1 the score page, in the same order as tabViews;
     * instantiateItem swaps in the fragment the adapter really uses, so arr[0] is the one on
     * screen.
     */
    val arr = arrayOf(LevelCenterItemFragment.newPermissionInstance(), LevelCenterItemFragment.newScoreInstance())

    /**
     * Background per grade position; positions past the sixth reuse the last image.
     */
    private val images: List<Int> = listOf(
        R.mipmap.ui_ic_level1,
        R.mipmap.ui_ic_level2,
        R.mipmap.ui_ic_level3,
        R.mipmap.ui_ic_level4,
        R.mipmap.ui_ic_level5,
        R.mipmap.ui_ic_level6
    )

    private val observableLevelInfo = ObservableField<RespQueryGradeCenter>()
    private val observableLevelList = ObservableArrayList<RespGradeItem>()
    private val observableUserInfo = ObservableField<RespUserInfo>()

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)
        titleBar.setupRightView("帮助", R.color.ui_undefined_color_333333, View.OnClickListener {
            routeH5Page("https://b.levelhelp.example/cater/hierarchicalsolution","登记制度解答")
        })
        // The bottom pager is set up before the request, so its tabs work while the network call
        // runs.
        initBottomViewPager()
        requestLevel()
    }

    private fun requestLevel(){
        // Missing extra means false, which shows every grade except the personal delivery one.
        val personalDelivery = intent.getBooleanExtra("personal_use",false)
        // zip emits only after both calls emit; the pair carries each response's data.
        Observable.zip(
            userService.queryUserInfo(),
            gradeService.queryAllGradeLevel(),
            BiFunction<
                    BaseResponse<RespUserInfo>,
                    BaseResponse<List<RespGradeItem>>,
                    Pair<RespUserInfo, List<RespGradeItem>>> { t1, t2 ->

                return@BiFunction Pair(t1.data, t2.data)
            }
        ).flatMap(Function<Pair<RespUserInfo, List<RespGradeItem>>, ObservableSource<BaseResponse<RespQueryGradeCenter>>> {
            observableUserInfo.set(it.first)
            //设置等级背景数据
            observableLevelList.addAll(
                it.second.mapIndexed { index, respGradeItem ->
                    //如果是个送邀请站点用户，前端所有等级图标均设置成个送图标
                    if(personalDelivery){
                        respGradeItem.backgroundResId = R.mipmap.ui_delivery_personal_use
                    }else{
                        // The index comes from mapIndexed before filter, so images follow
                        // positions in the full server list. With eight grades, index 7 gets
                        // images.last().
                        respGradeItem.backgroundResId = if (index < images.size) images[index] else images.last()
                    }
                    respGradeItem
                }.filter {
                    //个送邀请站点用户只展示个送等级，其他用户不展示个送等级
                    if(personalDelivery){
                        it.gradeId == personalDeliveryLevelId
                    }else{
                        it.gradeId != personalDeliveryLevelId
                    }
                }
            )

            // The grade-center request starts only after the list is filled, so onSuccess can
            // patch it.
            return@Function gradeService.queryGradeCenter()
        })
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<RespQueryGradeCenter>>() {
                override fun onSuccess(resp: BaseResponse<RespQueryGradeCenter>) {
                    observableLevelInfo.set(resp.data)
                    // Guards against an empty list; when the user check passes, only the first
                    // grade item takes the three counts from the grade-center response.
                    if (observableLevelList.isNotEmpty() && UserRepository.getInstance().isTrimenUser()) {
                        observableLevelList[0].arriveAcrossRegions =
                            resp.data.arriveAcrossRegions
                        observableLevelList[0].changOrderCount =
                            resp.data.changOrderCount
                        observableLevelList[0].orderCount =
                            resp.data.orderCount
                    }
                    // Passes the same list instance the top pager adapter will read.
                    arr[0].updatePermission(observableLevelList)
                    initViewPager()
                }
            })
    }

    /**
     * Called only from onSuccess, after observableLevelList and both observable fields are set.
     */
    private fun initViewPager() {
        viewPager.adapter =
            LevelBannerItemAdapter(
                observableUserInfo,
                observableLevelInfo,
                observableLevelList
            )
        viewPager.setPageTransformer(false, UICustomPagerTransformer(applicationContext))
        // Keeps three pages on each side alive for the transformer's side previews.
        viewPager.offscreenPageLimit = 3
        viewPager.pageMargin = 10.dp2px()
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(viewPager)
        viewPager.adapter!!.notifyDataSetChanged()
    }

    private fun initBottomViewPager() {
        val tabViews = arrayOf(
            tvPermissionCenter,
            tvScore
        )
        // Matches the pager's starting page 0.
        tabViews[0].isSelected = true
        // With two tabs both fragments stay alive, so the permission fragment keeps its data when
        // the user moves to the score tab.
        bottomViewPager.offscreenPageLimit = tabViews.size
        bottomViewPager.adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return arr[position]
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // After a state restore, super may return a restored fragment rather than the
                    // one from getItem, so arr is updated to point to it.
                    val fragment = super.instantiateItem(container, position) as LevelCenterItemFragment
                    arr[position] = fragment
                    return fragment
                }

                override fun getCount(): Int {
                    return arr.size
                }
            }
        bottomViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            private fun transferLine(view: View) {
                val tmpIntArray = IntArray(2)
                line.getLocationOnScreen(tmpIntArray)
                val startLeft = tmpIntArray[0]
                val tmpViews = IntArray(2)
                view.getLocationOnScreen(tmpViews)
                val endLeft = tmpViews[0] + view.getWidth() / 2 - line.getWidth() / 2
                // translationXBy adds to any translation already applied, so each move starts from
                // where the line is now.
                line.animate().translationXBy((endLeft - startLeft).toFloat())
                    .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(200).start()
            }

            // Runs for both swipes and tab clicks, which keeps the underline and selected state in
            // step.
            override fun onPageSelected(position: Int) {
                transferLine(tabViews[position])
                for (view in tabViews) {
                    view.isSelected = false
                }
                tabViews[position].isSelected = true
            }
        })
        // The tag holds the tab index set in the loop below, so a tab without that tag would fail
        // the Int cast.
        val listener = View.OnClickListener { view: View ->
            bottomViewPager.setCurrentItem(
                (view.tag as Int)
            )
        }
        for (i in tabViews.indices) {
            tabViews[i].tag = i
            tabViews[i].setOnClickListener(listener)
        }
        // Refreshes the pager after the adapter and listeners are in place.
        bottomViewPager.adapter?.notifyDataSetChanged()
    }
}
