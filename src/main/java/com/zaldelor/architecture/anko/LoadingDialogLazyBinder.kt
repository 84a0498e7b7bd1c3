/*
 * A property delegate that builds a LoadingDialog on the first read, using the owner's context. It
 * runs the optional initializer once and then returns the same instance on every read. Unlike
 * DialogLazyBinder, it leaves the outside-touch cancel setting as the dialog defines it.
 */
package com.zaldelor.architecture.anko

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import com.zaldelor.architecture.ui.widget.LoadingDialog
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LoadingDialogLazyBinder<in T>(private val initialize: ((LoadingDialog) -> Unit)? = null) :
    ReadOnlyProperty<T, LoadingDialog> {
    private var mLoadingDialog: LoadingDialog? = null

    override fun getValue(thisRef: T, property: KProperty<*>): LoadingDialog {
        if (mLoadingDialog == null) {
            // The type checks run in order, so the last match wins. An owner that is none of these
            // leaves the field null, and the !! throws NullPointerException.
            if (thisRef is Context) {
                mLoadingDialog = LoadingDialog(thisRef)
            }

            if (thisRef is Fragment) {
                mLoadingDialog = LoadingDialog(thisRef.activity!!)
            }

            // This Dialog is android.app.Dialog, matched through its context.
            if (thisRef is Dialog) {
                mLoadingDialog = LoadingDialog(thisRef.context)
            }

            initialize?.invoke(mLoadingDialog!!)
        }

        return mLoadingDialog!!
    }
}
