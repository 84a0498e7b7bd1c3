package com.zaldelor.architecture.annotation

/**
 * Put on a BaseFragment subclass: with value true the activity hands the back press to the
 * fragment's onBackPressed instead of popping it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class InterceptBackPressed(val value: Boolean = true)
