/*
 * Gives every screen fragment a shared base: it wraps the subclass view in a vertical
 * LinearLayout, puts a toolbar built from class annotations at its top, and can add a status-bar
 * strip, loading view or error view to the same container. Navigation, result passing and
 * picture-selection results are passed on to the hosting BaseActivity. Each lifecycle callback is
 * forwarded to the registered FragmentLifecycleDelegate objects after the framework call.
 * onCreateView must run before the toolbar, status-bar and overlay helpers can act, because they
 * all work on mContentView.
 */
package com.zaldelor.architecture.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AnimRes
import androidx.annotation.ColorInt
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import com.trello.rxlifecycle2.components.support.RxFragment
import com.zaldelor.architecture.R
import com.zaldelor.architecture.anko.bindDialog
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.BindView
import com.zaldelor.architecture.annotation.InterceptBackPressed
import com.zaldelor.architecture.annotation.Toolbar
import com.zaldelor.architecture.annotation.ToolbarMode
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.architecture.http.HttpCode
import com.zaldelor.architecture.http.OnHttpError
import com.zaldelor.architecture.model.Image
import com.zaldelor.architecture.ui.widget.AbsToolbar
import com.zaldelor.architecture.ui.widget.Dialog
import com.zaldelor.common.http.ErrorMachine
import me.foji.smartui.util.Logger
import okhttp3.Request
import kotlin.reflect.KClass
import kotlin.reflect.jvm.javaConstructor

/**
 * 基类Fragment
 */
abstract class BaseFragment : RxFragment(), OnHttpError {
    /**
     * Request code handed back by finish(); -1 until setRequestCode is called.
     */
    private var mRequestCode: Int = -1
    /**
     * Result code sent back by finish(); starts at 0, the same value as RESULT_CANCEL, so a page
     * closed without setResult reports a cancel.
     */
    private var mResultCode: Int = 0
    private var mResultData: Bundle? = null

    /**
     * Cached toolbar. toolbar() builds it only while this is null, and recycleView clears it so
     * the next onCreateView builds a new one.
     */
    private var mToolbar: AbsToolbar? = null
    private var mLayoutId = -1
    /**
     * Root view returned from onCreateView; the toolbar sits at index 0, then the subclass view,
     * then any loading or error view.
     */
    private var mContentView: LinearLayout? = null
    private var mSoundPool: SoundPool? = null
    /**
     * Delegates are called in the order they were added. One added after a callback has already
     * run does not receive that callback.
     */
    private val mLifecycleDelegates = arrayListOf<FragmentLifecycleDelegate>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mLifecycleDelegates.forEach { delegate ->
            delegate.onAttach(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Delegates see onCreate after the framework's onCreate but before annotation binding and
        // the restore of the hidden state.
        mLifecycleDelegates.forEach { delegate ->
            delegate.onCreate(savedInstanceState)
        }
        autoBindView()
        restore(savedInstanceState)
        // The instance is kept across configuration changes, so fields such as the result code and
        // delegates survive an activity re-creation.
        retainInstance = true
    }

    open fun restore(savedInstanceState: Bundle?) {
        // With no saved state (a first creation) there is no hidden flag to restore.
        if(savedInstanceState == null) {
            return
        }

        val isHidden = savedInstanceState.getBoolean(KEY_STATE_HIDDEN)
        // Re-applies the hidden flag saved in onSaveInstanceState with a separate transaction. It
        // commits allowing state loss because restore is also called from onCreate and
        // onCreateView, where a normal commit could fail.
        fragmentManager?.beginTransaction()?.apply {
            if(isHidden) {
                hide(this@BaseFragment)
            }else {
                show(this@BaseFragment)
            }
        }?.commitAllowingStateLoss()
    }

    private fun autoBindView() {
        // Only the first BindView annotation on the runtime class is used; with none, mLayoutId
        // stays -1.
        val bindView = javaClass.annotations.filterIsInstance<BindView>().firstOrNull()
        if(bindView != null) {
            mLayoutId = bindView.layoutId
        }
    }

    abstract fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mLifecycleDelegates.forEach { delegate ->
            delegate.onCreateView(inflater, container, savedInstanceState)
        }
        // A new container is built on every onCreateView, so helpers that held the old one now act
        // on the new view tree.
        mContentView = LinearLayout(activity)

        restore(savedInstanceState)

        mContentView!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        mContentView!!.orientation = LinearLayout.VERTICAL

        mToolbar = toolbar()
        if(mToolbar != null) {
            val baseActivity = activity as? BaseActivity
            val parentActivity = activity?.javaClass?.name
            // A toolbar in both activity and fragment is only logged, not stopped, so both
            // toolbars will show.
            if(baseActivity?.hasToolbar() == true) {
                Log.d(this@BaseFragment.javaClass.name, "$parentActivity 已经添加了Toolbar，${this@BaseFragment
                        .javaClass.name}也添加Toolbar将导致Toolbar重复显示")
            }

            // Replaces the navigation handler that toolbar() set: the navigation icon goes to the
            // activity's back handling, not this fragment's onBackPressed.
            mToolbar!!.onNavigationClick = {
                activity?.onBackPressed()
            }
            // Removes the toolbar before adding it at index 0, so a toolbar still attached from an
            // earlier pass is not added twice.
            mContentView!!.removeView(mToolbar)
            mContentView!!.addView(mToolbar, 0)
        }

        val contentView = onBindView(inflater, container, savedInstanceState)
        if(contentView != null) {
            mContentView!!.addView(contentView)
        }

        // Runs after the subclass view is bound, so ToolbarSetting values override anything
        // onBindView set on the toolbar.
        initToolbarSetting()

        return mContentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mLifecycleDelegates.forEach { delegate ->
            delegate.onActivityCreated(savedInstanceState)
        }
    }

    /**
     * 通用的状态栏调试
     */
    protected fun setStatusBar(@ColorInt color: Int? = Color.parseColor("#ffffff")) {
        if(color == null) {
            return
        }

        // The strip is found only at index 0 by its "statusbar" tag. Because onCreateView puts the
        // toolbar there, the first call inserts a new strip above the toolbar and later calls
        // recolor it.
        val statusView = mContentView?.getChildAt(0)

        // 已经存在statusbarview
        if(statusView != null && statusView.tag == "statusbar") {
            statusView.setBackgroundColor(color)
        }else {
            val myStatusView = View(context)
            myStatusView.tag = "statusbar"
            // Width -1 is MATCH_PARENT; the height is the system status bar height.
            myStatusView.layoutParams = ViewGroup.MarginLayoutParams(-1, statusBarHeight)
            myStatusView.setBackgroundColor(color)
            mContentView?.addView(myStatusView, 0)
        }
    }

    /**
     * 通用的状态栏调试
     */
    protected fun setStatusBar(drawable: Drawable? = resources.getDrawable(R.drawable
            .shape_common_bg)) {
        // Same flow as the color overload, but with a drawable background; a null drawable leaves
        // the view unchanged.
        if(drawable == null) {
            return
        }

        val statusView = mContentView?.getChildAt(0)

        // 已经存在statusbarview
        if(statusView != null && statusView.tag == "statusbar") {
            statusView.background = drawable
        }else {
            val myStatusView = View(context)
            myStatusView.tag = "statusbar"
            myStatusView.layoutParams = ViewGroup.MarginLayoutParams(-1, statusBarHeight)
            myStatusView.background = drawable
            mContentView?.addView(myStatusView, 0)
        }
    }

    /**
     * Looks up the framework dimension named status_bar_height and converts it to pixels each time
     * it is read.
     */
    private val statusBarHeight
        get() = resources.getDimensionPixelSize(
                resources.getIdentifier("status_bar_height", "dimen", "android")
        )

    /**
     * Font color switching is done by the host activity, so the host must be a BaseActivity or
     * null for this cast to succeed.
     */
    protected fun switchFontColor(isDark: Boolean) {
        (activity as BaseActivity?)?.switchFontColor(isDark)
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbarSetting() {
        // Settings come from the first ToolbarSetting annotation; without one the toolbar keeps
        // the look from its layout or class.
        val toolbarSetting = javaClass.annotations.filterIsInstance<ToolbarSetting>().firstOrNull()
        toolbarSetting?.apply {
            // 是否自动显示返回按钮
            mToolbar?.displayNavigationIcon(displayNavigationIcon)

            // toolbar 标题
            if(!TextUtils.isEmpty(toolbarSetting.title)) {
                setTitle(toolbarSetting.title)
            }

            // Checked after the string title, so when both are given the string resource title
            // wins.
            if(toolbarSetting.titleRes > 0) {
                setTitle(toolbarSetting.titleRes)
            }

            // toolbar返回按钮图标
            if(toolbarSetting.navigationDrawable > 0) {
                mToolbar?.setNavigationDrawable(toolbarSetting.navigationDrawable)
            }

            // titleColor is parsed without a check, so it must be a string Color.parseColor
            // accepts, such as "#ffffff", or the view setup throws.
            mToolbar?.setTitleColor(Color.parseColor(titleColor))

            // Background color is optional: an empty string keeps the toolbar's own background.
            if(!TextUtils.isEmpty(backgroundColor)) {
                mToolbar?.setBackgroundColor(Color.parseColor(backgroundColor))
            }
        }
    }

    open fun setTitle(title: CharSequence) {
        // Without a toolbar in this fragment, the title goes to the hosting activity.
        if(mToolbar != null) {
            mToolbar?.setTitle(title)
        }else {
            activity?.setTitle(title)
        }
    }

    open fun setTitle(@StringRes resId: Int) {
        setTitle(getString(resId))
    }

    /**
     * Delegates are only added, never removed, and receive every later lifecycle callback of this
     * fragment.
     */
    fun addLifecycleDelegate(lifecycleDelegate: FragmentLifecycleDelegate) {
        mLifecycleDelegates.add(lifecycleDelegate)
    }

    /**
     * fragment跳转
     */
    fun push(@AnimRes enter: Int = R.anim.fragment_enter, @AnimRes exit: Int = R.anim.fragment_exit, @AnimRes
    popEnter: Int = R.anim.fragment_pop_enter, @AnimRes popExit: Int = R.anim.fragment_pop_exit,
             fragment: KClass<out BaseFragment>, vararg params: Pair<String, Any?>, addToBackStack: Boolean = true,
             forceUseNewInstance: Boolean = false) {
        (activity as? BaseActivity)?.push(enter, exit, popEnter, popExit, fragment,
                *params, addToBackStack = addToBackStack, forceUseNewInstance = forceUseNewInstance)
    }

    /**
     * fragment跳转
     */
    fun push(fragment: KClass<out BaseFragment>, vararg params: Pair<String, Any?>, addToBackStack:
    Boolean = true, forceUseNewInstance: Boolean = false) {
        // Same as the full overload with the default fragment animations; if the host is not a
        // BaseActivity the call does nothing.
        push(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit, fragment, *params, addToBackStack = addToBackStack,
                forceUseNewInstance = forceUseNewInstance)
    }

    /**
     * Fragment返回至之前的Fragment
     */
    fun pop() {
        (activity as? BaseActivity)?.popFragment()
    }

    /**
     * 弹出至指定的Fragment
     *
     * @param  fragment  目标Fragment
     */
    fun popToFragment(fragment: KClass<out BaseFragment>) {
        (activity as? BaseActivity)?.popToFragment(fragment)
    }

    /**
     * 返回至指定的Activity
     */
    fun popToActivity(activity: KClass<out BaseActivity>) {
        // Works through ActivityManager, not the hosting activity, so it works whatever the host
        // type is.
        ActivityManager.newInstance().popToActivity(activity.java)
    }

    /**
     * 接力跳转
     *
     * @param  smooth   是否平滑过渡
     * @param  fragment 目标页面
     * @params params   参数
     */
    fun switchTo(smooth: Boolean = false, fragment: KClass<out BaseFragment>, vararg params: Pair<String, Any?>) {
        (activity as? BaseActivity)?.switchTo(fragment, smooth, *params)
    }

    /**
     * Stores the code that finish() later reports with the result; presentFragmentForResult on the
     * host is expected to set it.
     */
    fun setRequestCode(requestCode: Int) {
        mRequestCode = requestCode
    }

    /**
     * 获取Fragment的执行结果
     *
     * @param  requestCode 请求码
     * @param  resultCode  结果码
     * @param  data        结果数据
     */
    open fun onFragmentResult(
            requestCode: Int,
            resultCode: Int,
            data: Bundle?
    ) {
    }

    /**
     * 跳转至指定页面，并接受指定页面返回值
     *
     * @param  fragment     目标页面
     * @param  requestCode  请求码
     * @param  data     启动参数
     */
    fun startFragmentForResult(fragment: KClass<out BaseFragment>, requestCode: Int, vararg data: Pair<String, Any?>) {
        (activity as? BaseActivity)?.presentFragmentForResult(fragment = fragment,
                requestCode = requestCode, params = *data)
    }

    /**
     * 获取一个LayoutInflater
     */
    fun layoutInflater(): LayoutInflater = LayoutInflater.from(activity)

    /**
     * 返回当前Fragment对应的Toolbar
     * class MyFragment : BaseFragment {
     *
     *     override fun toolbar(): Toolbar {
     *
     *     }
     *
     * }
     */
    open fun toolbar(): AbsToolbar? {
        // The toolbar is built once per view lifetime. Example: @Toolbar(mode = NONE) returns
        // null; a layout id inflates it; otherwise entityClass is created through reflection; and
        // with no annotation at all the default toolbar layout is used.
        if(mToolbar == null) {
            val toolbar = javaClass.kotlin.annotations.filterIsInstance<Toolbar>().firstOrNull()
            if(toolbar != null) {
                // 无toolbar
                if(ToolbarMode.NONE == toolbar.mode) {
                    return null
                }

                // A toolbar annotation that names neither a layout (-1) nor a custom class (the
                // AbsToolbar default) is rejected.
                if(toolbar.layout == -1 && toolbar.entityClass == AbsToolbar::class) {
                    throw RuntimeException("使用自定义布局，layout和entityClass至少需要提供一个")
                }

                // 通过布局创建toolbar
                if(toolbar.layout > 0) {
                    // The cast returns null if the layout root is not an AbsToolbar, which then
                    // lets entityClass or the default toolbar be used.
                    mToolbar = layoutInflater().inflate(toolbar.layout, mContentView, false) as? AbsToolbar
                }

                if(mToolbar == null && toolbar.entityClass != AbsToolbar::class) {
                    // Looks for a constructor whose only parameter is a Context, compared by
                    // qualified class name, so it can be called with the activity.
                    val constructorFunction = toolbar.entityClass.constructors
                            .firstOrNull { f ->
                                f.parameters.size == 1 &&
                                (f.parameters[0].type.classifier as KClass<*>).qualifiedName == Context::class.qualifiedName
                            }

                    if(constructorFunction == null) {
                        throw RuntimeException("${toolbar.entityClass.qualifiedName}必须需要提供一个参数为" +
                                Context::class.qualifiedName + "的构造方法")
                    }else {
                        mToolbar = constructorFunction.javaConstructor?.newInstance(activity)
                    }
                }
            }

            if(mToolbar == null) {
                mToolbar = userDefaultToolbar()
            }

            // Navigation clicks default to this fragment's onBackPressed, though onCreateView
            // replaces this handler.
            mToolbar?.onNavigationClick = {
                onBackPressed()
            }
        }

        return mToolbar
    }

    private fun userDefaultToolbar(): AbsToolbar {
        return layoutInflater().inflate(R.layout.default_toolbar, mContentView, false) as AbsToolbar
    }

    /**
     * The init callback runs before the toolbar is attached. The old toolbar is removed and the
     * new one goes to index 0, above any status-bar strip.
     */
    fun setToolbar(toolbar: AbsToolbar, init: ((AbsToolbar) -> Unit)? = null) {
        init?.invoke(toolbar)

        if(mToolbar != null)
            mContentView?.removeView(mToolbar)

        mContentView?.addView(toolbar, 0)
        this.mToolbar = toolbar
    }

    /**
     * 处理跳转携带的参数
     *
     * 例如 ：
     *
     * override fun onBindView(inflater: LayoutInflater, container: ViewGroup?,
     *                             savedInstanceState: Bundle?): View? {
     *        data {
     *            val name = getString("name")
     *            val age = getString("age")
     *
     *            label_name.text = "我的名字：${name}，我的年龄：${age}"
     *        }
     *   }
     */
    fun data(f: Bundle.() -> Unit) {
        // The block runs only when arguments were set; without arguments nothing happens.
        if(arguments != null) {
            f.invoke(arguments!!)
        }
    }

    /**
     * 处理返回事件
     */
    open fun onBackCompleted(from: BaseFragment? = null) {
        // Default hook only logs which fragment the return came from; subclasses override it to
        // react.
        Logger.e("onBackCompleted: ${from?.javaClass?.name}")
    }

    /**
     * 返回事件被栈内元素拦截
     */
    fun backPressedIsIntercepted(): Boolean {
        // Without an InterceptBackPressed annotation, back presses are not intercepted.
        val interceptedAnnotation = javaClass.kotlin.annotations.filterIsInstance<InterceptBackPressed>().firstOrNull()
        return interceptedAnnotation?.value ?: false
    }

    open fun onBackPressed() {
    }

    /**
     * Shows a loading view by hiding every other child except the toolbar. An error view is
     * removed, so loading and error never show at the same time.
     */
    fun displayLoadingView(display: Boolean) {
        val contentView = mContentView ?: return

        if(display) {
            // The loading view is reused if already present, so repeated calls do not stack
            // loading views.
            var loadingView: View? = contentView.findViewById(R.id.loading_view)

            if(loadingView == null) {
                loadingView = layoutInflater().inflate(R.layout.loading_view, mContentView,
                        false)
                contentView.addView(loadingView)
            }

            val errorView = contentView.findViewById<View>(R.id.error_view)

            if(errorView != null) {
                contentView.removeView(errorView)
            }

            (0..contentView.childCount - 1).map { contentView.getChildAt(it) }
                    .filter { it != mToolbar && it != loadingView }
                    .forEach { it.visibility = View.GONE }
        }else {
            // Hiding the loading view makes every remaining child visible, including views the
            // subclass had hidden itself.
            val loadingView = contentView.findViewById<View>(R.id.loading_view)
            if(loadingView != null) {
                contentView.removeView(loadingView)
            }

            (0..contentView.childCount - 1).map { contentView.getChildAt(it) }
                    .forEach { it.visibility = View.VISIBLE }
        }
    }

    /**
     * Works like displayLoadingView but with an error view. When the view is shown, the error view
     * replaces any loading view.
     */
    fun displayErrView(display: Boolean, error: CharSequence? = null, onClick: ((View) ->Unit)? = null) {
        if(mContentView == null) {
            return
        }

        val contentView = mContentView ?: return

        if(display) {
            var errorView = contentView.findViewById<View>(R.id.error_view)
            // The click handler is attached only when the error view is first inflated, so onClick
            // passed in later calls is ignored while the view stays.
            if(errorView == null) {
                errorView = layoutInflater().inflate(R.layout.error_view, mContentView, false)
                errorView.onSingleClick { view ->
                    onClick?.invoke(view)
                }
                contentView.addView(errorView)
            }

            val loadingView = contentView.findViewById<View>(R.id.loading_view)

            if(loadingView != null) {
                contentView.removeView(loadingView)
            }

            // The error view layout must contain a TextView with id text_loading_err, or this cast
            // throws.
            val errorLabel = errorView.findViewById<View>(R.id.text_loading_err) as TextView
            // An empty or null error keeps the text the label already has.
            if(!TextUtils.isEmpty(error)) {
                errorLabel.text = error
            }

            (0 until contentView.childCount).map { contentView.getChildAt(it) }
                    .filter { it != mToolbar && it != errorView }
                    .forEach { it.visibility = View.GONE }

        }else {
            val errorView = contentView.findViewById<View>(R.id.error_view)
            if(errorView != null) {
                contentView.removeView(errorView)
            }

            (0 until contentView.childCount).map { contentView.getChildAt(it) }
                    .forEach { it.visibility = View.VISIBLE }
        }

    }

    /**
     * Does nothing when this fragment has no toolbar; menu clicks go to onMenuItemClick.
     */
    fun inflateMenu(@MenuRes menuResId: Int) {
        mToolbar?.inflateMenu(menuResId)
        mToolbar?.setOnMenuItemClickListener { menuItem ->
            onMenuItemClick(menuItem)
        }
    }

    /**
     * Default returns false, meaning the menu click was not handled.
     */
    open fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * HTTP errors are handled by an ErrorMachine built for this fragment, with the hosting
     * activity as the context.
     */
    override fun onError(httpCode: HttpCode, code: String?, error: String?) {
        ErrorMachine.create<BaseFragment>(this@BaseFragment).onError(activity, httpCode, code, error)
    }

    /**
     * The request is not used; this overload acts the same as the one without it.
     */
    override fun onError(request: Request, httpCode: HttpCode, code: String?, error: String?) =
            ErrorMachine.create<BaseFragment>(this@BaseFragment)
                    .onError(activity, httpCode, code, error)

    /**
     * Dialog shows only a message, with no buttons, and closes on a tap outside.
     */
    @Suppress("DEPRECATION")
    private val mDialog: Dialog by bindDialog {
        negativeButton(false)
        positiveButton(false)
        setCanceledOnTouchOutside(true)
    }

    fun promptError(error: String?) {
        // Null or empty messages show nothing. An already showing dialog only gets its message
        // updated.
        if(!TextUtils.isEmpty(error)) {
            mDialog.message(error!!)
            if(!mDialog.isShowing) {
                // Errors from show() are ignored, so a failed prompt does not crash the caller.
                try {
                    mDialog.show()
                } catch (e: Exception) {

                }
            }
        }

    }

    /**
     * Resolves the string resource and then follows the same rules as the text overload.
     */
    fun promptError(@StringRes stringRes: Int) {
        promptError(getString(stringRes))
    }

    /**
     * Called when the view is destroyed: dropping the toolbar makes toolbar() build a new one for
     * the next view, and the dialog is closed.
     */
    private fun recycleView() {
        mToolbar = null
        mDialog.dismiss()
    }

    /**
     * 设置结果码
     */
    fun setResult(resultCode: Int, resultData: Bundle? = null) {
        // Only stored here; nothing is sent until finish() is called.
        this.mResultCode = resultCode
        this.mResultData = resultData
    }

    /**
     * 关闭当前页面
     */
    fun finish() {
        (activity as? BaseActivity)?.popForResult(mRequestCode, mResultCode, mResultData)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the hidden flag under KEY_STATE_HIDDEN so restore can hide or show this fragment
        // again after re-creation.
        outState.putBoolean(KEY_STATE_HIDDEN, isHidden)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择的请求码
        if(16383 == requestCode) {
            // On success the selected image is read from the result intent; a missing or wrong
            // extra gives null.
            if(Activity.RESULT_OK == resultCode && this is OnPictureSelectListener) {
                (this as OnPictureSelectListener).onPictureSelected(data?.getSerializableExtra
                (PictureSelector.KEY_SELECTED_IMAGE) as? Image)
            }

            // A result code of 0 counts as canceled; codes other than OK and cancel are ignored.
            if(resultCode == RESULT_CANCEL && this is OnPictureSelectListener) {
                (this as OnPictureSelectListener).onPictureSelectCanceled()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mLifecycleDelegates.forEach { delegate -> delegate.onStart() }
    }

    override fun onResume() {
        super.onResume()
        mLifecycleDelegates.forEach { delegate -> delegate.onResume() }
    }

    override fun onPause() {
        super.onPause()
        mLifecycleDelegates.forEach { delegate -> delegate.onPause() }
    }

    override fun onStop() {
        super.onStop()
        mLifecycleDelegates.forEach { delegate -> delegate.onStop() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The toolbar reference and dialog are cleared before delegates get onDestroyView.
        recycleView()
        mLifecycleDelegates.forEach { delegate -> delegate.onDestroyView() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the sound pool made by playMp3; a later playMp3 call creates a new one.
        mSoundPool?.release()
        mSoundPool = null
        mLifecycleDelegates.forEach { delegate -> delegate.onDestroy() }
    }

    override fun onDetach() {
        super.onDetach()
        mLifecycleDelegates.forEach { delegate -> delegate.onDetach() }
    }

    fun playMp3(resource: Int) {
        // The pool is created on first use, with up to 5 sounds at once on the music stream.
        if(mSoundPool == null)
            mSoundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 5)

        // Every call loads the sound again and adds a new sound id; the listener plays it at 60%
        // volume on both channels, once, at normal speed.
        val soundId = mSoundPool?.load(context, resource, Int.MAX_VALUE)
        // The listener is replaced on each call, so only the last loaded sound id is played by it.
        mSoundPool?.setOnLoadCompleteListener { soundPool, sampleId, _ ->
            soundId?.apply {
                soundPool.play(soundId, 0.6f, 0.6f, 1, 0, 1.0f)
            }
        }
    }

    companion object {
        /**
         * 0 and -1 are the values of Activity.RESULT_CANCELED and Activity.RESULT_OK.
         */
        val RESULT_CANCEL = 0
        val RESULT_OK = -1
    }

    /**
     * Bundle key shared by onSaveInstanceState and restore for the hidden flag.
     */
    private val KEY_STATE_HIDDEN = "android:ouyangfeng:state_hidden"
}
