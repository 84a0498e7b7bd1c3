package com.zaldelor.architecture.annotation

/**
 * Appearance of the page's toolbar, applied once the toolbar is attached. Resource values of 0
 * or less mean "not set". Both colours are parsed with Color.parseColor, so the defaults are
 * valid colours; BaseFragment skips an empty backgroundColor, BaseActivity does not.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ToolbarSetting(
        val title: String = "",
        val titleRes: Int = -1,
        val navigationDrawable: Int = -1,
        val titleColor: String = "#ffffff",
        // The app's colorPrimary, which the status bar above the toolbar also uses.
        val backgroundColor: String = "#1F7AE0",
        val displayNavigationIcon: Boolean = true
)
