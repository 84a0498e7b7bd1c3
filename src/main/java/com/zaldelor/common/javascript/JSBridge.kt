/*
 * Declares the actions a web page may ask the native app to perform, covering login, token lookup,
 * sharing, loading dialogs, clipboard, payment, camera, titles, navigation and store collection.
 * The companion factory hands back a concrete implementation bound to a Context.
 */
package com.zaldelor.common.javascript

import android.content.Context

/**
 * Js to java interface
 */
abstract class JSBridge {

    abstract fun gotoLogin()

    abstract fun getToken(): String

    abstract fun showShareView(title: String?, imgUrl: String?, actionUrl: String?, description: String?, storeId: String?)

    abstract fun showLoadingDialog()

    abstract fun dismissLoadingDialog()

    abstract fun clearUserInfo()

    abstract fun gotoTaobao(url: String?)

    abstract fun copyData(data: String?)

    abstract fun callPayment()

    abstract fun setTitle(title: String?)

    abstract fun callCamera()

    abstract fun gotoEditStore()

    abstract fun finishPage()

    abstract fun collectStore(storeId: String?)

    companion object {

        // Builds a new JSBridgeImpl on every call, so loading-dialog state is not shared between
        // instances obtained here.
        fun get(context: Context): JSBridge {
            return JSBridgeImpl(context)
        }
    }

}
