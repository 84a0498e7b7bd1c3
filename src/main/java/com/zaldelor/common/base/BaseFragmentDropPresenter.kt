/*
 * Fragment base with no presenter: both factories return null, keeping BaseQuickFragment's error
 * and crash handling.
 */
package com.zaldelor.common.base

import com.zaldelor.architecture.framework.BasePresenter
import com.zaldelor.architecture.framework.BaseView

abstract class BaseFragmentDropPresenter : BaseQuickFragment<BaseView, BasePresenter<BaseView>>() {
    override fun createPresenter(ex: Exception): BasePresenter<BaseView>? = null
    override fun createPresenterView(): BaseView? = null
}
