package io.github.evnevan.android.annotation

/**
 * How an AbstractActivity sets up the status bar; read when the activity is created.
 *
 * @param isDarkMode dark status-bar icons (for a light bar) instead of light ones
 * @param isTrans the layout draws under a transparent status bar
 * @param isFitSystem the content view keeps clear of the status bar (fitsSystemWindows)
 *
 * An activity without the annotation gets the defaults: transparent, light icons, not fitted.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
@MustBeDocumented
annotation class StatusColor(
    val isDarkMode: Boolean = false,
    val isTrans: Boolean = true,
    val isFitSystem: Boolean = false
)
