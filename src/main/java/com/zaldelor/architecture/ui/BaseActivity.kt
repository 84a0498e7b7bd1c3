/*
 * Provides a base activity that builds its own root layout: a vertical LinearLayout with an
 * optional toolbar above the page content, plus status bar styling, loading and error
 * placeholders, and an error dialog. onCreate runs onBeforeCreate, the platform onCreate,
 * requestWindowFeature and prepare in that order. It then registers the activity with
 * ActivityManager and forwards each lifecycle callback to the registered ActivityLifecycleDelegate
 * list. Fragment navigation uses each fragment's qualified class name as its transaction tag and
 * back-stack name, and mCurrentFragmentTag tracks the tag on top; the tag is saved and restored
 * across recreation. Subclasses configure pages through the BindView, Toolbar and ToolbarSetting
 * annotations, which are read by reflection, and must override containerId to host fragments.
 */
package com.zaldelor.architecture.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.yanzhenjie.sofia.Sofia
import com.zaldelor.architecture.R
import com.zaldelor.architecture.anko.bindDialog
import com.zaldelor.architecture.anko.isActive
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.BindView
import com.zaldelor.architecture.annotation.Toolbar
import com.zaldelor.architecture.annotation.ToolbarMode
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.architecture.http.OnHttpError
import com.zaldelor.architecture.model.Image
import com.zaldelor.architecture.ui.exception.NoContainerIdException
import com.zaldelor.architecture.ui.widget.AbsToolbar
import com.zaldelor.common.http.ErrorMachine
import java.io.Serializable
import kotlin.reflect.KClass
import kotlin.reflect.jvm.javaConstructor
import me.foji.smartui.util.Logger
import okhttp3.Request
import org.jetbrains.anko.bundleOf

/**
 * 将基础页面布局抽离成单独的布局，由系统接管，该Activity专注于所有页面基础功能的
 * 提供
 */
abstract class BaseActivity : RxAppCompatActivity(), OnHttpError {

    /**
     * 保存所有Activity的生命周期委托类，该类的作用主要是为了做一些初始化工作，将Activity
     * 中代码拆分到多个类中去实现，避免该Activity过于臃肿
     */
    private val mLifecycleDelegates = ArrayList<ActivityLifecycleDelegate>()

    /**
     * 保存Activity中的Main Content，除了Toolbar的区域，就是Main Content，包括所有
     * Activity和Fragment中的布局的功能
     */
    private var mContentView: LinearLayout? = null

    /**
     * 顶部标题栏
     */
    private var mToolbar: AbsToolbar? = null

    /**
     * 保存当前Activity中显示的Fragment的TAG
     */
    private var mCurrentFragmentTag: String? = null

    /**
     * 弹窗提示框
     */
    private val mDialog by bindDialog {
        // Configures the dialog that promptError fills and shows; onDestroy dismisses it.
        positiveButton(false)
        negativeButton(false)
        setCanceledOnTouchOutside(true)
    }

    /**
     * Bundle key used by onSaveInstanceState to store mCurrentFragmentTag and by
     * onRestoreInstanceState to read it back. Both sides must use this same string.
     */
    private val KEY_CURRENT_FRAGMENT_TAG = "android:appframework:currentFragmentTag"

    /**
     * onBeforeCreate runs before the platform onCreate so subclasses can act first.
     * requestWindowFeature runs before prepare because window features must be requested before a
     * content view is set. Delegates receive onCreate last, after the layout, toolbar and bars are
     * ready and the activity is pushed to ActivityManager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        onBeforeCreate()
        super.onCreate(savedInstanceState)
        requestWindowFeature()
        prepare()

        ActivityManager.newInstance().push(this)

        // 回调配置的委托类中的生命周期
        mLifecycleDelegates.forEach {
            it.onCreate(savedInstanceState)
        }
    }

    /**
     * 在onCreate之前调用，子类可重写
     */
    open protected fun onBeforeCreate() {}

    /**
     * 做一些初始化操作
     */
    private fun prepare() {
        // Builds a root container that fills its parent (-1 is MATCH_PARENT for width and height)
        // and stacks children vertically. The toolbar is added first, so it sits at index 0.
        // super.setContentView is used because this class's own overloads would clear the
        // container and re-add the toolbar.
        mContentView = LinearLayout(this)
        mContentView?.layoutParams = FrameLayout.LayoutParams(-1, -1)
        mContentView?.orientation = LinearLayout.VERTICAL
        addToolbarToContentView()

        super.setContentView(mContentView)

        // These steps need the container already set. autoBindView inflates the annotated layout
        // into it, and initToolbarSetting styles the toolbar that addToolbarToContentView created.
        autoBindView()
        fitSystemWindows(true)
        initToolbarSetting()
        initStatus()
    }

    /**
     * 当DecorView加载成功之后，初始化状态栏和虚拟按键等信息，如果您想自定义状态栏和虚拟按键
     * 可以重写！
     */
    open protected fun initStatus() {
        // Colors the status bar with colorPrimary and the navigation bar with colorNavigation,
        // then lets content extend under the status bar. setAnyBarAlpha(0) then makes the toolbar
        // background and the status bar background fully transparent.
        Sofia.with(this)
                .statusBarBackground(ContextCompat.getColor(this, R.color.colorPrimary))
                .navigationBarBackground(ContextCompat.getDrawable(this, R.color.colorNavigation))
                .invasionStatusBar()

        setAnyBarAlpha(0)
    }


    /**
     * 设置状态栏的颜色
     */
    @Suppress("DEPRECATION")
    protected fun setStatusBar(integer: Int? = Color.parseColor("#ffffff")) {
        // A null color does nothing. If the container's first child has the "statusbar" tag, it is
        // reused, so repeated calls only recolor it. Otherwise a full-width view as tall as the
        // system status bar is inserted at index 0, above the toolbar. For example, calling with
        // white and then black leaves one tagged view, colored black.
        integer?.apply {
            // 尝试去复用TAG为statusbar的View
            val childAt = mContentView?.getChildAt(0)
            if (childAt != null && childAt.tag == "statusbar") {
                childAt.setBackgroundColor(integer)
            } else {
                val view = View(this@BaseActivity)
                view.tag = "statusbar"
                view.layoutParams = ViewGroup.MarginLayoutParams(-1, getStatusBarHeight())
                view.setBackgroundColor(integer)

                mContentView?.addView(view, 0)
            }
        }
    }

    /**
     * Applies the same bar backgrounds as initStatus, with dark status bar text when isDark is
     * true and light text otherwise. It then resets both alphas to 0, as initStatus does.
     */
    fun switchFontColor(isDark: Boolean) {
        if (isDark) {
            Sofia.with(this)
                    .statusBarDarkFont()
                    .statusBarBackground(ContextCompat.getColor(this, R.color.colorPrimary))
                    .navigationBarBackground(ContextCompat.getDrawable(this, R.color.colorNavigation))
                    .invasionStatusBar()
        } else {
            Sofia.with(this)
                    .statusBarLightFont()
                    .statusBarBackground(ContextCompat.getColor(this, R.color.colorPrimary))
                    .navigationBarBackground(ContextCompat.getDrawable(this, R.color.colorNavigation))
                    .invasionStatusBar()
        }

        setAnyBarAlpha(0)
    }

    /**
     * 设置状态栏的背景
     */
    @Suppress("DEPRECATION")
    protected fun setStatusBar(drawable: Drawable? = resources.getDrawable(R.drawable.shape_common_bg)) {
        // Follows the same reuse rule as the color overload but sets a drawable background. The
        // default is shape_common_bg, and a null drawable does nothing. Only index 0 is checked
        // for the tagged view.
        drawable?.apply {
            // 尝试去复用TAG为statusbar的View
            val childAt = mContentView?.getChildAt(0)
            if (childAt != null && childAt.tag == "statusbar") {
                childAt.background = drawable
            } else {
                val view = View(this@BaseActivity)
                view.tag = "statusbar"
                view.layoutParams = ViewGroup.MarginLayoutParams(-1, getStatusBarHeight())
                view.background = drawable

                mContentView?.addView(view, 0)
            }
        }
    }

    /**
     * 获取状态栏的高度
     */
    private fun getStatusBarHeight(): Int {
        // Looks up the platform dimension status_bar_height by name in the "android" package and
        // returns it in pixels. It sets the height of the view that setStatusBar inserts.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 设置状态栏的Alpha
     */
    private fun setAnyBarAlpha(alpha: Int) {
        // mutate() gives the toolbar background its own drawable state, so changing alpha does not
        // affect other views that share that drawable. Alpha runs from 0 (transparent) to 255
        // (opaque); every caller in this class passes 0.
        mToolbar?.background?.mutate()?.alpha = alpha
        Sofia.with(this).statusBarBackgroundAlpha(alpha)
    }

    /**
     * 根据注解是否加载布局
     */
    private fun autoBindView() {
        // Reads the annotation from the runtime class, so the subclass's BindView is the one that
        // counts. A missing annotation maps to -1, and only a positive layoutId is inflated. The
        // layout goes through this class's setContentView(Int), which places it below the toolbar.
        val bindView = javaClass.annotations.filterIsInstance<BindView>().firstOrNull()
        val layoutId = bindView?.layoutId ?: -1

        // 注解中配置Layout Resource ID，自动调用setContentView加载布局
        if (layoutId > 0) {
            setContentView(layoutId)
        }
    }

    /**
     * 为了使Toolbar不进入系统的StatusBar中
     */
    private fun fitSystemWindows(fit: Boolean) {
        // With fitsSystemWindows on, the container is padded for the system bars. The toolbar
        // therefore starts below the status bar even though initStatus lets content extend under
        // it.
        mContentView?.fitsSystemWindows = fit
    }

    /**
     * 根据用户通过@ToolbarSetting注解配置的信息初始化Toolbar
     */
    private fun initToolbarSetting() {
        // 根据注解信息初始化系统Toolbar
        val toolbarSetting = javaClass.annotations.filterIsInstance<ToolbarSetting>().firstOrNull()
        // Without a ToolbarSetting annotation nothing happens, and without a toolbar the calls
        // have no effect. When both title and titleRes are set, titleRes is applied second and
        // wins. titleColor and backgroundColor go through Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse, so both must be valid colors such
        // as "#ffffff".
        toolbarSetting?.apply {
            // 判断是否要在标题栏显示回退按钮
            mToolbar?.displayNavigationIcon(displayNavigationIcon)

            // 设置标题栏标题
            if (!TextUtils.isEmpty(title)) {
                mToolbar?.setTitle(title)
            }

            // 设置标题栏标题
            if (titleRes > 0) {
                mToolbar?.setTitle(resources.getString(titleRes))
            }

            // 设置标题栏的回退按钮样式
            if (navigationDrawable > 0) {
                mToolbar?.setNavigationDrawable(navigationDrawable)
            }

            // 配置标题栏的标题颜色
            mToolbar?.setTitleColor(Color.parseColor(titleColor))

            // 配置标题栏的背景颜色
            mToolbar?.setBackgroundColor(Color.parseColor(backgroundColor))
        }
    }

    /**
     * 生成默认的布局
     */
    private fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT. These params are used for views
        // that arrive without their own layout params.
        return ViewGroup.LayoutParams(-1, -2)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflates with mContentView as parent and attachToRoot false. The layout root's
        // attributes become LinearLayout params, but the view is attached only by the
        // three-argument overload, after the toolbar has been re-added.
        val view = layoutInflater.inflate(layoutResID, mContentView, false)
        setContentView(view)
    }

    override fun setContentView(view: View) {
        setContentView(view, view.layoutParams)
    }

    /**
     * 重写setContentView方法，用于如果是子类自己去加载布局，防止刷新toolbar
     */
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        // 清空除了Toolbar以外的旧页面，添加新的页面
        mContentView?.removeAllViews()
        // removeAllViews also drops any loading, error or status bar view. The toolbar is then put
        // back at index 0, and the page view is appended after it. The base toolbar() returns the
        // existing mToolbar when it is set, so the same instance is re-added rather than rebuilt.
        addToolbarToContentView()
        mContentView?.addView(view, params ?: generateDefaultLayoutParams())
    }

    /**
     * 添加Toolbar到ContentView中去
     */
    private fun addToolbarToContentView() {
        // When toolbar() returns null (ToolbarMode.NONE), nothing is added. The !! on mContentView
        // means this must only run after prepare has created the container.
        mToolbar = toolbar()
        mToolbar?.apply {
            mContentView!!.addView(this, 0, layoutParams
                    ?: generateDefaultLayoutParams())
        }
    }

    /**
     * 提供给子类Fragment调用
     */
    fun setContentViewSuper(idRes: Int) {
        // Bypasses this class's overrides and sets the layout directly on the window. This
        // replaces the whole root container, including the toolbar and any loading or error view.
        super.setContentView(idRes)
    }

    override fun setTitle(title: CharSequence?) {
        // Sends the title to the custom toolbar when one exists; the platform title handling runs
        // only when there is none. The Int overload resolves the string and takes the same path.
        if (mToolbar == null) {
            super.setTitle(title)
        } else {
            mToolbar?.setTitle(title)
        }
    }

    override fun setTitle(titleId: Int) {
        setTitle(getString(titleId))
    }

    /**
     * 添加生命周期调用的委托类，会回调委托类中相应的生命周期方法
     *
     * [lifecycleDelegate] 生命周期委托
     */
    fun addLifecycleDelegate(lifecycleDelegate: ActivityLifecycleDelegate) {
        // Delegates are called in the order they were added. One added after onCreate has run
        // never receives onCreate. Adding the same instance twice makes it receive each callback
        // twice.
        mLifecycleDelegates.add(lifecycleDelegate)
    }

    /**
     * 向RootView压入Fragment，该方法会添加到回退栈
     *
     * [fragment] 需要跳转的Fragment
     * [params] 需要传递的参数
     * [forceUseNewInstance] 如果为true，不管Fragment是否存在，都会新建一个实例并添加到RootView中。
     */
    fun push(fragment: KClass<out BaseFragment>,
             vararg params: Pair<String, Any?>,
             forceUseNewInstance: Boolean = false) {
        // Forwards to the full push with the standard fragment_* animations, leaving
        // addToBackStack at its default of true.
        push(R.anim.fragment_enter,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit,
                fragment,
                *params,
                forceUseNewInstance = forceUseNewInstance)
    }

    /**
     * 向RootView压入Fragment，addToBackStack为true时会添加到回退栈
     *
     * [fragment] 需要跳转的Fragment
     * [params] 需要传递的参数
     * [enter] 进入动画
     * [exit] 退出动画
     * [popEnter] pop进入动画
     * [popExit] pop退出动画
     */
    fun push(enter: Int = R.anim.fragment_enter,
             exit: Int = R.anim.fragment_exit,
             popEnter: Int = R.anim.fragment_pop_enter,
             popExit: Int = R.anim.fragment_pop_exit,
             fragment: KClass<out BaseFragment>,
             vararg params: Pair<String, Any?>,
             addToBackStack: Boolean = true,
             forceUseNewInstance: Boolean = false) {
        // The qualified class name is the single key for the transaction tag, the back-stack entry
        // name and mCurrentFragmentTag. So one tagged instance per class is looked up. Pushing the
        // class already on top returns at once and leaves its arguments unchanged.
        try {
            // 当前的Fragment是我们要启动的Fragment，那么直接返回
            if (fragment.qualifiedName == mCurrentFragmentTag) {
                return
            }

            val transaction = supportFragmentManager.beginTransaction()

            // 设置动画
            transaction.setCustomAnimations(enter, exit, popEnter, popExit)

            // 隐藏当前Top Fragment
            if (!TextUtils.isEmpty(mCurrentFragmentTag)) {
                // The top fragment is hidden, not removed, so its view and state stay in memory.
                // The back-stack entry is named after the fragment being left, and popFragment
                // later reads that name to restore mCurrentFragmentTag. With addToBackStack false,
                // no entry is recorded.
                supportFragmentManager.findFragmentByTag(mCurrentFragmentTag)?.apply {
                    transaction.hide(this)

                    if (addToBackStack) {
                        transaction.addToBackStack(mCurrentFragmentTag)
                    }
                }
            }

            // 如果目标Fragment已存在，则复用Fragment实例
            val destFragment = supportFragmentManager.findFragmentByTag(fragment.qualifiedName) as? BaseFragment
            // An existing instance is reused only if isActive() is true and forceUseNewInstance is
            // false. Its arguments are cleared and refilled from params, so keys not passed this
            // time are lost. A reused fragment whose arguments are null receives none of the new
            // params.
            if (destFragment != null && destFragment.isActive() && !forceUseNewInstance) {
                destFragment.arguments?.clear()
                destFragment.arguments?.putAll(bundleOf(*params))
                transaction.show(destFragment)
            } else {
                // Otherwise a new instance is created from the class name, with params as its
                // arguments, and added under the qualified-name tag. containerId() is called only
                // in this branch. If the class is not a BaseFragment, the safe cast gives null and
                // nothing is added, but the commit and tag update still run.
                val newFragment = Fragment.instantiate(this,
                        fragment.java.name,
                        bundleOf(*params)) as? BaseFragment
                newFragment?.apply {
                    transaction.add(containerId(), this, fragment.qualifiedName)
                }
            }

            // commitAllowingStateLoss lets the transaction run even after onSaveInstanceState, at
            // the cost that it may be lost when the activity is restored. The tag changes only
            // once the commit call returns without throwing.
            transaction.commitAllowingStateLoss()
            mCurrentFragmentTag = fragment.qualifiedName
        } catch (e: NoContainerIdException) {
            // Reached when containerId() is not overridden. The exception is thrown before commit,
            // so the transaction is dropped. Instead, RouterActivity is started with the
            // fragment's class name and the params bundle, and this activity finishes.
            Intent(this, RouterActivity::class.java).apply {
                putExtra(RouterActivity.KEY_FRAGMENT_CLASS_NAME, fragment.qualifiedName)
                putExtra(RouterActivity.KEY_DATA, bundleOf(*params))
                startActivity(this)
            }
            finish()
        } catch (e: IllegalStateException) {
            // The app couldn't handle IllegalStateException
            e.printStackTrace()
        }
    }

    /**
     * 以显示模态对话框的方式压入Fragment
     * @param requestCode 请求Code，Fragment跳转的时候如果指定了该参数，表示需要返回值
     * @param fragment 需要跳转的Fragment
     * @param params Fragment中需要接收的参数
     */
    fun presentFragmentForResult(enter: Int = R.anim.fragment_bottom_in,
                                 exit: Int = R.anim.fragment_hold_anim,
                                 popEnter: Int = R.anim.fragment_hold_anim,
                                 popExit: Int = R.anim.fragment_bottom_out,
                                 requestCode: Int,
                                 fragment: KClass<out BaseFragment>,
                                 vararg params: Pair<String, Any?>) {
        // 当前的Fragment是我们要启动的Fragment，那么直接返回
        if (fragment.qualifiedName == mCurrentFragmentTag) {
            return
        }

        // Follows the same flow as push, with three differences. The top fragment is always added
        // to the back stack, the default animations slide in from the bottom, and requestCode is
        // set on the target so it can answer through popForResult. Only IllegalStateException is
        // caught, so NoContainerIdException reaches the caller.
        try {
            val transaction = supportFragmentManager.beginTransaction()

            // 设置动画
            transaction.setCustomAnimations(enter, exit, popEnter, popExit)

            // 隐藏当前Top Fragment
            if (!TextUtils.isEmpty(mCurrentFragmentTag)) {
                supportFragmentManager.findFragmentByTag(mCurrentFragmentTag)?.apply {
                    transaction.hide(this)
                    transaction.addToBackStack(mCurrentFragmentTag)
                }
            }

            // 如果目标Fragment已存在，则复用Fragment实例
            val destFragment = supportFragmentManager.findFragmentByTag(fragment.qualifiedName) as? BaseFragment
            if (destFragment != null && destFragment.isActive()) {
                // A reused instance gets the new requestCode and fresh arguments, replacing any
                // values set by an earlier presentation.
                destFragment.setRequestCode(requestCode)
                destFragment.arguments?.clear()
                destFragment.arguments?.putAll(bundleOf(*params))
                transaction.show(destFragment)
            } else {
                val newFragment = Fragment.instantiate(this,
                        fragment.java.name,
                        bundleOf(*params)) as? BaseFragment
                newFragment?.apply {
                    this.setRequestCode(requestCode)
                    transaction.add(containerId(), this, fragment.qualifiedName)
                }
            }

            transaction.commitAllowingStateLoss()
            mCurrentFragmentTag = fragment.qualifiedName
        } catch (e: IllegalStateException) {
            // The app couldn't handle IllegalStateException
            e.printStackTrace()
        }
    }

    /**
     * 跳转到相应的Fragment中，会复用相应的Fragment实例，smooth为true时使用平滑切换
     *
     * [fragment] 需要跳转到的Fragment对象
     * [smooth] 是否使用平滑切换
     * [params] 需要传递给相应Fragment的数据
     */
    fun switchTo(fragment: KClass<out BaseFragment>, smooth: Boolean = false, vararg params: Pair<String, Any?>) {
        // Without smooth, this is a push with all four animations set to 0, recorded on the back
        // stack, and reusing an existing instance. With smooth, SmoothFragmentManager does the
        // switch in containerId(), and the tag is updated only when it returns true. Here
        // containerId() is called outside any try, so a missing override throws to the caller.
        if (!smooth) {
            push(0,
                    0,
                    0,
                    0,
                    fragment,
                    *params,
                    addToBackStack = true,
                    forceUseNewInstance = false)
        } else {
            if (SmoothFragmentManager.get(this).switchTo(containerId(), fragment, *params)) {
                mCurrentFragmentTag = fragment.qualifiedName
            }
        }
    }

    /**
     * 跳转到相应的Fragment中，并且使用动画效果
     */
    fun smoothSwitchTo(fragment: KClass<out BaseFragment>, vararg params: Pair<String, Any?>) {
        switchTo(fragment, true, *params)
    }

    /**
     * 回退到上一个页面
     */
    fun popFragment(): Boolean {
        // Reads the newest back-stack entry name before popping, because that name is the tag of
        // the fragment hidden when the entry was made. For example, after push(A) then push(B),
        // the stack holds one entry named after A. Popping it sets mCurrentFragmentTag back to A's
        // qualified name.
        try {
            var backTag: String? = null
            if (supportFragmentManager.backStackEntryCount > 0) {
                backTag = supportFragmentManager
                        .getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)?.name
            }

            // 获取Top Fragment
            val topFragment = supportFragmentManager.findFragmentByTag(mCurrentFragmentTag) as? BaseFragment

            // popBackStackImmediate reverses the popped transaction at once, so the earlier
            // fragment is shown again before onBackCompleted receives the fragment that was on
            // top. A separate transaction then hides that former top fragment, and the method
            // returns true.
            if (supportFragmentManager.popBackStackImmediate()) {
                mCurrentFragmentTag = backTag

                // 显示之前的页面
                val backFragment = supportFragmentManager.findFragmentByTag(mCurrentFragmentTag) as? BaseFragment
                backFragment?.onBackCompleted(topFragment)

                // 回退完成，隐藏Top Fragment
                if (topFragment != null) {
                    supportFragmentManager.beginTransaction().hide(topFragment).commitAllowingStateLoss()
                }

                return true
            }
        } catch (e: IllegalStateException) {
            // The app couldn't handle IllegalStateException
            e.printStackTrace()
            return false
        }

        // An empty back stack means there is nothing to go back to, so the activity finishes and
        // false is returned. An IllegalStateException during the pop returns false without
        // finishing.
        finish()
        return false
    }

    /**
     * 从当前Fragment中返回到上一个Fragment中，可以指定返回的结果码
     * 注：该方法通常用于以显示模态对话框的方式压入的Fragment的回退
     */
    fun popForResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
        // Pops exactly like popFragment, then passes requestCode, resultCode and data to the new
        // top fragment, after its onBackCompleted call. When the stack is empty, the result leaves
        // the activity instead. The bundle is copied into an Intent, set as the activity result
        // with resultCode, and the activity finishes.
        try {
            var backTag: String? = null
            if (supportFragmentManager.backStackEntryCount > 0) {
                backTag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)?.name
            }

            // 获取Top Fragment
            val topFragment = supportFragmentManager.findFragmentByTag(mCurrentFragmentTag) as? BaseFragment

            if (supportFragmentManager.popBackStackImmediate()) {
                mCurrentFragmentTag = backTag

                // 显示之前的页面
                val backFragment = supportFragmentManager.findFragmentByTag(mCurrentFragmentTag) as? BaseFragment
                backFragment?.onBackCompleted(topFragment)
                backFragment?.onFragmentResult(requestCode, resultCode, data)

                // 回退完成，隐藏Top Fragment
                if (topFragment != null) {
                    supportFragmentManager.beginTransaction().hide(topFragment).commitAllowingStateLoss()
                }

                return true
            }
        } catch (e: IllegalStateException) {
            // The app couldn't handle IllegalStateException
            e.printStackTrace()
            return false
        }

        val resultIntent = Intent()
        fullDataIntoIntent(resultIntent, data)
        setResult(resultCode, resultIntent)
        finish()
        return false
    }

    /**
     * Finishes the activity directly, ignoring the fragment back stack. finish() plays the pop
     * animations.
     */
    fun pop() {
        finish()
    }

    /**
     * 将Bundle中的数据填充到Intent中
     */
    private fun fullDataIntoIntent(resultIntent: Intent, data: Bundle?) {
        // Copies each entry into the Intent.putExtra overload chosen by the value's runtime type,
        // so branch order matters. String matches before CharSequence, and both before Parcelable
        // and Serializable. Object arrays of Parcelable, CharSequence or String are passed as
        // Serializable. Any other array element type, a null value or an unlisted type throws
        // RuntimeException, which propagates out of popForResult. A null bundle adds nothing.
        if (data != null) {
            data.keySet().forEach {
                val value = data[it]
                when (value) {
                    is Boolean -> resultIntent.putExtra(it, value)
                    is Byte -> resultIntent.putExtra(it, value)
                    is Char -> resultIntent.putExtra(it, value)
                    is Short -> resultIntent.putExtra(it, value)
                    is Int -> resultIntent.putExtra(it, value)
                    is Long -> resultIntent.putExtra(it, value)
                    is Float -> resultIntent.putExtra(it, value)
                    is Double -> resultIntent.putExtra(it, value)
                    is String -> resultIntent.putExtra(it, value)
                    is CharSequence -> resultIntent.putExtra(it, value)
                    is Parcelable -> resultIntent.putExtra(it, value)
                    is Serializable -> resultIntent.putExtra(it, value)
                    is BooleanArray -> resultIntent.putExtra(it, value)
                    is ByteArray -> resultIntent.putExtra(it, value)
                    is CharArray -> resultIntent.putExtra(it, value)
                    is DoubleArray -> resultIntent.putExtra(it, value)
                    is FloatArray -> resultIntent.putExtra(it, value)
                    is IntArray -> resultIntent.putExtra(it, value)
                    is LongArray -> resultIntent.putExtra(it, value)
                    is Array<*> -> {
                        when {
                            value.isArrayOf<Parcelable>() -> resultIntent.putExtra(it, value as Serializable)
                            value.isArrayOf<CharSequence>() -> resultIntent.putExtra(it, value as Serializable)
                            value.isArrayOf<String>() -> resultIntent.putExtra(it, value as Serializable)
                            else -> throw RuntimeException("Unsupported bundle component (${value.javaClass})")
                        }
                    }
                    is ShortArray -> resultIntent.putExtra(it, value)
                    is Bundle -> resultIntent.putExtra(it, value)
                    else -> throw RuntimeException("Unsupported bundle component (${value?.javaClass})")
                }
            }
        }
    }

    /**
     * 回退到指定的栈Tag
     *
     * [fragment] 目标Fragment
     */
    fun popToFragment(fragment: KClass<out BaseFragment>): Boolean {
        // Pops by the target's qualified name with POP_BACK_STACK_INCLUSIVE, which reverses the
        // newest entry with that name and every entry above it. Entries are named after the
        // fragment that was hidden, so reversing that entry shows the target again, and it becomes
        // mCurrentFragmentTag. Returns false without finishing when no entry has that name or the
        // pop throws.
        try {
            // 获取Top Fragment
            val topFragment = supportFragmentManager.findFragmentByTag(mCurrentFragmentTag) as? BaseFragment

            // 回到指定的Fragment
            if (supportFragmentManager.popBackStackImmediate(fragment.qualifiedName, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                // 切换当前的Fragment位Active Fragment
                mCurrentFragmentTag = fragment.qualifiedName

                // 显示之前的页面
                val backFragment = supportFragmentManager.findFragmentByTag(mCurrentFragmentTag) as? BaseFragment
                backFragment?.onBackCompleted(topFragment)

                // 回退完成，隐藏Top Fragment
                if (topFragment != null) {
                    supportFragmentManager.beginTransaction().hide(topFragment).commitAllowingStateLoss()
                }

                return true
            }
        } catch (e: IllegalStateException) {
            // The app couldn't handle IllegalStateException
            e.printStackTrace()
        }

        return false
    }

    /**
     * 对当前页面的Intent进行操作
     */
    fun intent(init: Intent.() -> Unit) {
        // Runs the block with the activity's current Intent as receiver, so changes apply to the
        // object that getIntent returns.
        val intent = intent
        init(intent)
    }

    /**
     * Fragment的容器ID，即R.id.xx，用于显示和切换Fragment的元素，使用Fragment的
     * 子类需要重写该方法
     *
     * @return Fragment容器元素Id，如R.id.xx
     */
    open fun containerId(): Int {
        // The default throws NoContainerIdException. push catches it and falls back to
        // RouterActivity. getFragmentInStackTop swallows it and returns null.
        // presentFragmentForResult and a smooth switchTo let it propagate.
        throw NoContainerIdException("请重写该方法，返回Fragment的容器Id")
    }

    /**
     * 获取Toolbar
     *
     * @return Toolbar，默认提供一个默认样式的Toolbar
     */
    open fun toolbar(): AbsToolbar? {
        // Once a toolbar exists, later calls return it. Under a Toolbar annotation, mode NONE
        // returns null and leaves the page without a toolbar. Otherwise a positive layout is
        // inflated first, and entityClass is instantiated only if that gives no AbsToolbar.
        // Leaving layout at -1 and entityClass at AbsToolbar throws. With no annotation, or when
        // neither source yields a toolbar, default_toolbar is inflated.
        if (mToolbar == null) {
            // 获取用户配置
            val toolbarAnnotation = javaClass.annotations.filterIsInstance<Toolbar>().firstOrNull()
            toolbarAnnotation?.let {
                if (ToolbarMode.NONE == toolbarAnnotation.mode) {
                    return null
                }

                if (toolbarAnnotation.layout == -1 && toolbarAnnotation.entityClass == AbsToolbar::class) {
                    throw RuntimeException("使用自定义布局，layout和entityClass至少需要提供一个")
                }

                if (toolbarAnnotation.layout > 0) {
                    mToolbar = layoutInflater.inflate(toolbarAnnotation.layout, mContentView, false) as? AbsToolbar
                }

                if (mToolbar == null && toolbarAnnotation.entityClass != AbsToolbar::class) {
                    // 查找参数为Context的构造方法
                    val constructor = toolbarAnnotation
                            .entityClass
                            .constructors
                            .firstOrNull {
                                // Compares the parameter's qualified class name with Context's
                                // exactly. A constructor declared with a Context subtype, such as
                                // Activity, is not selected.
                                it.parameters.size == 1 &&
                                        (it.parameters[0].type.classifier as KClass<*>).qualifiedName == Context::class.qualifiedName
                            }

                    if (constructor == null) {
                        throw RuntimeException(toolbarAnnotation
                                .entityClass.qualifiedName + "必须需要提供一个参数为${Context::class.qualifiedName}的构造方法")
                    }

                    mToolbar = constructor?.javaConstructor?.newInstance(this)
                }
            }

            // 如果用户没有配置Toolbar，那么使用默认的Toolbar
            if (mToolbar == null) {
                mToolbar = userDefaultToolbar()
            }

            // 监听回退按钮点击
            mToolbar?.apply {
                // Every toolbar built here, the default included, sends navigation clicks to
                // onBackPressed. The back arrow therefore follows the same fragment-aware path as
                // the system back key.
                this.onNavigationClick = {
                    this@BaseActivity.onBackPressed()
                }
            }
        }

        return mToolbar
    }

    /**
     * 用户默认的Toolbar
     *
     * @return 默认的Toolbar
     */
    private fun userDefaultToolbar(): AbsToolbar {
        // Inflated with mContentView as parent and attachToRoot false. The cast throws
        // ClassCastException if the layout root is not an AbsToolbar.
        return layoutInflater.inflate(R.layout.default_toolbar, mContentView, false) as AbsToolbar
    }

    /**
     * 配置Toolbar
     */
    fun setToolbar(mToolbar: AbsToolbar, init: (AbsToolbar.() -> Unit)? = null) {
        // Runs init on the new toolbar before attaching it, removes the previous toolbar from the
        // container, and inserts the new one at index 0. The navigation click handler from
        // toolbar() is not set here. The parameter shadows the field, so the field is reached
        // through this.mToolbar.
        init?.invoke(mToolbar)
        this.mToolbar?.apply { mContentView?.removeView(this) }
        mContentView?.addView(mToolbar, 0)
        this.mToolbar = mToolbar
    }

    /**
     * 是否有Toolbar
     * @return 有Toolbar为true
     */
    fun hasToolbar() = mToolbar != null

    /**
     * 获取栈顶Fragment
     */
    fun getFragmentInStackTop(): BaseFragment? {
        try {
            // findFragmentById with the container id returns the fragment most recently added to
            // that container. Any exception, including a missing containerId() override, gives
            // null.
            return supportFragmentManager.findFragmentById(containerId()) as? BaseFragment
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * 显示/隐藏加载状态布局
     */
    @Suppress("DEPRECATION")
    fun displayLoadingView(display: Boolean) {
        // Showing adds loading_view once (found by its id), removes any error view, and sets every
        // other child except the toolbar to GONE. Hiding removes the loading view and sets every
        // remaining child to VISIBLE, whatever its visibility was before loading began. Without a
        // container, nothing happens.
        if (mContentView != null) {
            if (display) {
                // 找到Loading布局，如果没有则添加到ContentView中
                var loadingView = mContentView!!.findViewById<View>(R.id.loading_view)
                if (loadingView == null) {
                    // Inflated against the container with attachToRoot false so it gets
                    // LinearLayout params. addView appends it after the page content.
                    loadingView = layoutInflater.inflate(R.layout.loading_view, mContentView, false)!!
                    mContentView!!.addView(loadingView)
                }

                // 如果存在Error View，移除它，只显示Loading
                val errorView = mContentView!!.findViewById<View>(R.id.error_view)
                if (errorView != null) {
                    mContentView!!.removeView(errorView)
                }

                // 除了Toolbar和Loading View外的所有View都GONE掉
                (0 until mContentView!!.childCount)
                        .map {
                            mContentView!!.getChildAt(it)
                        }
                        .filter {
                            it != mToolbar && it != loadingView
                        }
                        .forEach {
                            it.visibility = View.GONE
                        }
            } else {
                // 移除Loading View
                val loadingView = mContentView!!.findViewById<View>(R.id.loading_view)
                if (loadingView != null) {
                    mContentView!!.removeView(loadingView)
                }

                // 显示所有View
                (0 until mContentView!!.childCount)
                        .map {
                            mContentView!!.getChildAt(it)
                        }
                        .forEach {
                            it.visibility = View.VISIBLE
                        }
            }
        }
    }

    /**
     * 处理加载过程中出错
     *
     * @param error 提示语
     */
    fun displayErrView(display: Boolean, error: CharSequence? = null, onClick: ((View) -> Unit)? = null) {
        if (mContentView != null) {
            // Mirrors displayLoadingView for the error view. The click callback is wired only when
            // the error view is first created, so later calls keep the earlier onClick while the
            // view remains. The message text changes only when error is non-empty; otherwise the
            // previous text stays.
            if (display) {
                // 找到Error布局，如果没有则添加到ContentView中
                var errView = mContentView!!.findViewById<View>(R.id.error_view)
                if (errView == null) {
                    errView = layoutInflater.inflate(R.layout.error_view, mContentView, false)
                    errView.onSingleClick {
                        onClick?.invoke(it)
                    }
                    mContentView!!.addView(errView)
                }

                // 如果存在Loading View，移除它，只显示ErrorView
                val loadingView = mContentView!!.findViewById<View>(R.id.loading_view)
                if (loadingView != null) {
                    mContentView!!.removeView(loadingView)
                }

                val txtErr = errView!!.findViewById<View>(R.id.text_loading_err) as TextView
                if (!TextUtils.isEmpty(error)) {
                    txtErr.text = error
                }

                // 除了Toolbar和Error View外的所有View都GONE掉
                (0 until mContentView!!.childCount)
                        .map {
                            mContentView!!.getChildAt(it)
                        }
                        .filter {
                            it != mToolbar && it != errView
                        }
                        .forEach {
                            it.visibility = View.GONE
                        }
            } else {
                // 移除Error View
                val errView = mContentView!!.findViewById<View>(R.id.error_view)
                if (errView != null) {
                    mContentView!!.removeView(errView)
                }

                // 显示所有View
                (0 until mContentView!!.childCount)
                        .map {
                            mContentView!!.getChildAt(it)
                        }
                        .forEach {
                            it.visibility = View.VISIBLE
                        }
            }
        }
    }

    /**
     * 拉起Toolbar右侧按钮
     *
     * @param menuResId   Menu资源Id
     */
    fun inflateMenu(menuResId: Int) {
        // Does nothing without a toolbar. Clicks on the inflated items go to onMenuItemClick,
        // which subclasses override; the default returns false, leaving the click unhandled.
        mToolbar?.inflateMenu(menuResId)
        mToolbar?.setOnMenuItemClickListener {
            onMenuItemClick(it)
        }
    }

    /**
     * Menu被点击
     */
    open fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * 显示提示弹窗
     *
     * @param error 提示消息
     */
    fun promptError(error: String?) {
        // The message is replaced only when error is non-empty, so a null or empty error reshows
        // the previous message. The isShowing check prevents a second show while the dialog is
        // visible, but a new message still replaces its text.
        if (!TextUtils.isEmpty(error)) {
            mDialog.message(error!!)
        }

        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    fun promptError(@StringRes stringRes: Int) {
        promptError(getString(stringRes))
    }

    /**
     * 请求特定的窗口
     */
    open protected fun requestWindowFeature(){

    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Every startActivity(Intent) call here plays the fragment enter and exit animations,
        // including the RouterActivity fallback in push.
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit)
    }

    override fun onError(httpCode: HttpCode, code: String?, error: String?) {
        // Both OnHttpError callbacks hand the error to ErrorMachine together with this activity.
        // The request argument of the second overload is not forwarded.
        ErrorMachine.create(this).onError(this, httpCode, code, error)
    }

    override fun onError(request: Request, httpCode: HttpCode, code: String?, error: String?) {
        ErrorMachine.create(this).onError(this, httpCode, code, error)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the tag only when it is non-empty. On restore, a missing key yields null, which
        // push treats as having no top fragment to hide.
        if (!TextUtils.isEmpty(mCurrentFragmentTag) && outState != null) {
            outState.putString(KEY_CURRENT_FRAGMENT_TAG, mCurrentFragmentTag)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs after onStart, so the tag is still null during onCreate and onStart of a
        // recreated activity.
        mCurrentFragmentTag = savedInstanceState?.getString(KEY_CURRENT_FRAGMENT_TAG)
    }

    override fun onStart() {
        // Each delegate callback here and in onResume, onPause and onStop runs after the matching
        // super call, in the order delegates were added.
        super.onStart()

        // 回调配置的委托类中的生命周期
        mLifecycleDelegates.forEach {
            it.onStart()
        }
    }

    override fun onResume() {
        super.onResume()

        // 回调配置的委托类中的生命周期
        mLifecycleDelegates.forEach {
            it.onResume()
        }
    }

    override fun onPause() {
        super.onPause()

        // 回调配置的委托类中的生命周期
        mLifecycleDelegates.forEach {
            it.onPause()
        }
    }

    override fun onStop() {
        super.onStop()

        mLifecycleDelegates.forEach {
            it.onStop()
        }
    }

    override fun onBackPressed() {
        // If the fragment from getFragmentInStackTop reports backPressedIsIntercepted, its
        // onBackPressed handles the key and nothing is popped. Otherwise popFragment goes back one
        // entry, or finishes the activity when the stack is empty.
        val fragmentInStackTop = getFragmentInStackTop()
        if (fragmentInStackTop != null && fragmentInStackTop.backPressedIsIntercepted()) {
            getFragmentInStackTop()?.onBackPressed()
            Logger.e("${getFragmentInStackTop()} 拦截了回退事件")
        } else {
            popFragment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with request code 16383 go to this activity when it implements
        // OnPictureSelectListener. RESULT_OK passes the selected Image extra, which is null if
        // missing or of another type. RESULT_CANCELED reports a cancel. Delegates then receive
        // every result, this one included.
        super.onActivityResult(requestCode, resultCode, data)

        // 图片选取结果
        if (16383 == requestCode) {
            if (Activity.RESULT_OK == resultCode && this is OnPictureSelectListener) {
                (this as OnPictureSelectListener).onPictureSelected(
                        data?.getSerializableExtra(PictureSelector.KEY_SELECTED_IMAGE) as? Image)
            }


            if (resultCode == Activity.RESULT_CANCELED && this is OnPictureSelectListener) {
                (this as OnPictureSelectListener).onPictureSelectCanceled()
            }
        }

        // 回调配置的委托类中的生命周期
        mLifecycleDelegates.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun finish() {
        // overridePendingTransition is called right after super.finish() so it applies to the
        // closing transition. pop() and every finish path in this class play these pop animations.
        super.finish()
        overridePendingTransition(R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
    }

    override fun onDestroy() {
        // Undoes onCreate's ActivityManager registration and calls SmoothFragmentManager.recycle
        // for this activity, then gives delegates onDestroy. ErrorMachine then gets its onDestroy,
        // and the dialog is dismissed so it does not stay attached to a destroyed window.
        super.onDestroy()

        ActivityManager.newInstance().remove(this)
        SmoothFragmentManager.recycle(this@BaseActivity)

        // 回调配置的委托类中的生命周期
        mLifecycleDelegates.forEach {
            it.onDestroy()
        }

        ErrorMachine.create(this@BaseActivity).onDestroy(this@BaseActivity)

        // 清理
        mDialog.dismiss()
    }
}
