/*
 * Keeps a live list of the application's activities in creation order, so they can all be finished
 * at once or the newest one looked up. init registers a lifecycle callback that shares the
 * manager's list: it appends each activity when created and removes it when destroyed. Activities
 * created before init are never tracked. clear unregisters that callback and empties the list.
 */
package com.ellenia.chaomeng.utilities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class ActivityStackManager {

      companion object {
            private val INSTANCE: ActivityStackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityStackManager() }

            @JvmStatic
            fun getInstance(): ActivityStackManager = INSTANCE
      }

      private var activityCallback: SimpleActivityLifecycleCallbacks? = null
      private var application: Application? = null
      /**
       * A copy-on-write list lets the finish loops walk a snapshot while onActivityDestroyed
       * removes entries from it, so no ConcurrentModificationException is thrown.
       */
      private val activities = CopyOnWriteArrayList<Activity>()

      fun init(application: Application) {
            this.application = application

            this.activityCallback = SimpleActivityLifecycleCallbacks(activities)
            application.registerActivityLifecycleCallbacks(activityCallback)
      }

      fun clear() {
            application?.unregisterActivityLifecycleCallbacks(activityCallback)
            activities.clear()
      }

      /**
       * finish only asks each activity to close; entries leave the list later, through
       * onActivityDestroyed.
       */
      fun finishAll() {
            val iterator = activities.listIterator()
            while (iterator.hasNext()) {
                  val activity = iterator.next()
                  activity.finish()
            }
      }

      fun finishAll(withOutActivityName:String){
            val iterator = activities.listIterator()
            while (iterator.hasNext()) {
                  val activity = iterator.next()
                  // The match uses the fully qualified class name, such as
                  // com.example.MainActivity, so passing a simple class name matches nothing and
                  // every activity is finished.
                  if(withOutActivityName != activity::class.java.name) {
                        activity.finish()
                  }
            }
      }

      open class SimpleActivityLifecycleCallbacks(private val activities: CopyOnWriteArrayList<Activity>) : Application.ActivityLifecycleCallbacks {

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                  activities.remove(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                  activities.add(activity)
            }
      }

      /**
       * This is the most recently created activity that is not yet destroyed, which need not be
       * the one in the foreground. It is null when the list is empty or init never ran.
       */
      val topOfTaskActivity: Activity? get() = if(activities.isNotEmpty()) activities.last() else null

}
