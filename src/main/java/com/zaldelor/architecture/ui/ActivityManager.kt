package com.zaldelor.architecture.ui

import android.app.Activity
import java.util.LinkedList

/**
 * The stack of live BaseActivity instances: each pushes itself in onCreate and removes itself in
 * onDestroy. One stack per process, whatever newInstance is called from.
 */
class ActivityManager private constructor() {

    private val mActivities = LinkedList<Activity>()

    companion object {
        private val instance by lazy { ActivityManager() }

        @JvmStatic
        fun newInstance(): ActivityManager = instance
    }

    @Synchronized
    fun push(activity: Activity) {
        if (!mActivities.contains(activity)) {
            mActivities.addLast(activity)
        }
    }

    @Synchronized
    fun remove(activity: Activity) {
        mActivities.remove(activity)
    }

    /** The topmost live activity, or null when none is alive. */
    @Synchronized
    fun top(): Activity? = mActivities.peekLast()

    /**
     * Finishes every activity above the topmost instance of [activityClass], which then becomes
     * the top. Returns false, finishing nothing, when no instance of it is alive.
     */
    @Synchronized
    fun popToActivity(activityClass: Class<out Activity>): Boolean {
        val index = mActivities.indexOfLast { it.javaClass == activityClass }
        if (index < 0) {
            return false
        }

        // Finish from the top down; each one removes itself in onDestroy.
        mActivities.subList(index + 1, mActivities.size).reversed().forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
        return true
    }
}
