/*
 * Fragment helpers: a check that the fragment is still attached, and an Activity launch through
 * its host activity.
 */
package com.zaldelor.architecture.anko

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

fun Fragment.isActive(): Boolean = isAdded && !isDetached && !isRemoving

inline fun <reified T : Activity> Fragment.push(vararg params: Pair<String, Any?>) {
    // Does nothing when the fragment has no activity.
    activity?.also { AnkoInternals.internalStartActivity(it, T::class.java, arrayOf(*params)) }
}
