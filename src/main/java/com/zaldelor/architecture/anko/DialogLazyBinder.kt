/*
 * A property delegate that builds a Dialog on the first read, using whatever context the owner
 * provides. It then turns off cancel-on-outside-touch and runs the optional initializer. Every
 * later read returns the same instance.
 */
package com.zaldelor.architecture.anko

import android.content.Context
import androidx.fragment.app.Fragment
import com.zaldelor.architecture.ui.widget.Dialog
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DialogLazyBinder<in T>(private val initialize: ((Dialog) -> Unit)? = null) : ReadOnlyProperty<T, Dialog> {
    private var mDialog: Dialog? = null

    override fun getValue(thisRef: T, property: KProperty<*>): Dialog {
        if (mDialog == null) {
            // The checks run in order, so an owner matching several types keeps the last match. An
            // owner matching none leaves mDialog null, and the !! below throws
            // NullPointerException.
            if (thisRef is Context) {
                mDialog = Dialog(thisRef)
            }

            if (thisRef is Fragment) {
                mDialog = Dialog(thisRef.activity!!)
            }

            if (thisRef is android.app.Dialog) {
                mDialog = Dialog(thisRef.context)
            }

            mDialog!!.setCanceledOnTouchOutside(false)
            // The initializer runs only when the dialog is created, not on later reads.
            initialize?.invoke(mDialog!!)
        }
        return mDialog!!
    }
}
