package io.github.evnevan.android.ext

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * `val x: T by FindViewById(R.id.x)`: the view with [id] in an activity's content, a fragment's
 * view or a view, looked up on first read and kept while that root stays the same (a fragment
 * whose view is created again gets the new one).
 */
class FindViewById<T : View>(@IdRes private val id: Int) : ReadOnlyProperty<Any, T> {

    private var root: Any? = null
    private var view: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        val currentRoot: Any = when (thisRef) {
            is Activity -> thisRef.window.decorView
            is Fragment -> thisRef.requireView()
            is Dialog -> thisRef.window?.decorView ?: thisRef
            is View -> thisRef
            else -> throw IllegalArgumentException("FindViewById needs an Activity, Fragment, Dialog or View, not ${thisRef.javaClass.name}")
        }
        val cached = view
        if (cached != null && root === currentRoot) return cached

        val found: T? = when (currentRoot) {
            is View -> currentRoot.findViewById(id)
            is Dialog -> currentRoot.findViewById(id)
            else -> null
        }
        if (found == null) {
            throw IllegalStateException("No view with id 0x${Integer.toHexString(id)} for ${property.name} in ${thisRef.javaClass.name}")
        }
        root = currentRoot
        view = found
        return found
    }
}
