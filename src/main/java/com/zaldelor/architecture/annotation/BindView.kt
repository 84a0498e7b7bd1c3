package com.zaldelor.architecture.annotation

/**
 * Layout of a BaseActivity or BaseFragment subclass. BaseActivity calls setContentView with it
 * when it is greater than 0; BaseFragment keeps it as its layout id.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindView(val layoutId: Int)
