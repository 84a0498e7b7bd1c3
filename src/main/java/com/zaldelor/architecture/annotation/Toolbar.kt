package com.zaldelor.architecture.annotation

import com.zaldelor.architecture.ui.widget.AbsToolbar
import kotlin.reflect.KClass

/**
 * Replaces the default toolbar of a BaseActivity or BaseFragment subclass. Unless mode is NONE,
 * layout (whose root must be an AbsToolbar) or entityClass (with a constructor taking only a
 * Context) must be given; AbsToolbar itself as entityClass means "not given".
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Toolbar(
        val mode: ToolbarMode = ToolbarMode.CUSTOM,
        val layout: Int = -1,
        val entityClass: KClass<out AbsToolbar> = AbsToolbar::class
)
