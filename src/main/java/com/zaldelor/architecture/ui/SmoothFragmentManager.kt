package com.zaldelor.architecture.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.reflect.KClass
import org.jetbrains.anko.bundleOf

/**
 * Switches the fragments of one container without the back stack: the target is shown (and
 * created on first use) and every other fragment in the container is hidden, with a cross-fade.
 * One manager per activity, dropped by recycle when the activity is destroyed.
 */
class SmoothFragmentManager private constructor(private val activity: FragmentActivity) {

    companion object {
        private val mManagers = HashMap<FragmentActivity, SmoothFragmentManager>()

        @JvmStatic
        fun get(activity: FragmentActivity): SmoothFragmentManager {
            return mManagers.getOrPut(activity) { SmoothFragmentManager(activity) }
        }

        @JvmStatic
        fun recycle(activity: FragmentActivity) {
            mManagers.remove(activity)
        }
    }

    /**
     * Shows [fragment] in [containerId]. A fragment that already exists is reused and its
     * arguments are replaced by [params]. Returns true when the switch happened, false when the
     * target was already the only fragment shown there or the transaction failed.
     */
    fun switchTo(containerId: Int, fragment: KClass<out BaseFragment>, vararg params: Pair<String, Any?>): Boolean {
        // The same tag BaseActivity gives its fragments, so either can find the other's.
        val tag = fragment.qualifiedName ?: fragment.java.name
        val fragmentManager = activity.supportFragmentManager

        try {
            val target = fragmentManager.findFragmentByTag(tag)
            val others = fragmentManager.fragments.filter {
                it !== target && it.id == containerId && !it.isHidden
            }

            if (target != null && !target.isHidden && others.isEmpty()) {
                return false
            }

            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            others.forEach { transaction.hide(it) }

            if (target != null) {
                target.arguments?.clear()
                target.arguments?.putAll(bundleOf(*params))
                transaction.show(target)
            } else {
                val newFragment = Fragment.instantiate(activity, fragment.java.name, bundleOf(*params))
                transaction.add(containerId, newFragment, tag)
            }

            transaction.commitAllowingStateLoss()
            return true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return false
        }
    }
}
