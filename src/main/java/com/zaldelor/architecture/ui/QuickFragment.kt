/*
 * A deprecated fragment base class that creates its presenter by reflection, taking the second
 * type argument of the nearest parameterized superclass. In onCreate it gives that presenter the
 * view from createPresenterView. In onActivityCreated it runs the onInitView and onInitListener
 * hooks. Resume, pause and hide changes are passed on to onVisible and onInVisible. onDestroyView
 * closes the loading dialog, destroys the presenter and then calls onRecycle.
 */
package com.zaldelor.architecture.ui

import android.os.Bundle
import com.zaldelor.architecture.anko.bindLoadingDialog
import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView
import com.zaldelor.architecture.ui.widget.LoadingDialog
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 快速创建Fragment的基类，使用该类的好处如下：
 * 1. 可以在生命周期onCreate内完成Presenter的创建
 * 2. 内置了控制Presenter销毁的方法
 * 3. 内置了LoadingDialog的创建
 */
@Deprecated(message = "该类已过期，请使用BaseQuickFragment")
abstract class QuickFragment<V: BaseView, P: BasePresenter<V>>: BaseFragment() {

    /**
     * The presenter is built lazily and is first read in onCreate. If reflection throws, for
     * example because there is no public no-arg constructor, createPresenter(e) decides the
     * result. If presenterType is null, the result is null and every mPresenter?. call is skipped.
     */
    val mPresenter: P? by lazy {
        try {
            var c = this.presenterType
            c?.newInstance()
        } catch (e: Exception) {
            this.createPresenter(e)
        }
    }

    private val mLoadingDialog: LoadingDialog by bindLoadingDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter?.view = createPresenterView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onInitView()
        onInitListener()
    }

    /**
     * 获取class对应的泛型class对象
     */
    private val presenterType: Class<P>?
        get() {
            // Walks up the class chain until it finds a parameterized superclass. For MyFrag :
            // QuickFragment<MyView, MyPresenter>, the walk stops at once and index 1 gives
            // MyPresenter.
            var c: Class<*>? = this.javaClass
            var type: Type? = c?.genericSuperclass
            while (c != null) {
                val genericSuperclass = c.genericSuperclass
                if (genericSuperclass is ParameterizedType) {
                    type = genericSuperclass.actualTypeArguments[1]
                    break
                }
                // The walk continues only through plain Class superclasses. Any other Type ends
                // the loop.
                c = if (genericSuperclass is Class<*>) genericSuperclass else null
            }
            return if (type is Class<*>) type as Class<P> else null
        }

    /**
     * Called only when reflective creation fails. The default rethrows, so subclasses without a
     * usable no-arg presenter must override it.
     */
    open fun createPresenter(ex: Exception): P? {
        throw RuntimeException("自动创建Presenter失败，请重写该方法手动创建Presenter: " + ex.message)
    }

    /**
     * 创建当前Presenter对应的View对象，在创建的时候请确保View实例的有效性，如当绑定的是Activity时，确保
     * Activity未销毁。若Presenter与Activity的生命周期是一致的建议，让Activity实现XXXView接口，并将
     * this作为参数传递
     */
    abstract fun createPresenterView(): V?

    /**
     * 初始化View
     */
    abstract fun onInitView()

    /**
     * 初始化监听函数
     */
    abstract fun onInitListener()

    open fun onVisible() {}

    open fun onInVisible() {}

    /**
     * 回收自定义资源
     */
    open fun onRecycle() {}

    /**
     * onVisible runs on every resume, and onHiddenChanged(false) can also call it.
     */
    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onInVisible()
        } else {
            onVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        onInVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The dialog is closed and the presenter destroyed before onRecycle, so the subclass
        // cleans up last.
        mLoadingDialog.dismiss()
        mPresenter?.onDestroy()
        onRecycle()
    }

    protected fun showLoading() {
        // The check stops show() from being called again while the dialog is already up.
        if (!mLoadingDialog.isShowing) {
            mLoadingDialog.show()
        }
    }

    protected fun dismissLoading() {
        mLoadingDialog.dismiss()
    }
}
