/*
 * Base for presenters that holds a nullable reference to their typed view.
 */
package com.zaldelor.architecture.framework

abstract class BasePresenter<V : BaseView> : Presenter {
    var view: V? = null
}
