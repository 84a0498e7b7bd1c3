package io.github.evnevan.android.core

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.gyf.barlibrary.ImmersionBar

import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.utilities.LifecycleEnd
import io.reactivex.ObservableTransformer

/**
 * A screen whose content is the layout [getResId]. onCreate sets up the status bar from the
 * class's [StatusColor], sets the content view (bound when the layout has a binding class), then
 * calls [initVariables], where views and [dataBinding] can be used.
 */
abstract class AbstractActivity<B : ViewDataBinding> : AppCompatActivity() {

    private var binding: B? = null

    /** The layout's binding; only layouts with a binding class have one. */
    val dataBinding: B
        get() = binding ?: throw IllegalStateException(
            "${javaClass.name}: layout ${resources.getResourceEntryName(getResId())} has no binding class"
        )

    val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }

    private val lifecycleEnd = LifecycleEnd(lifecycle)

    private val statusColor: StatusColor? by lazy { javaClass.getAnnotation(StatusColor::class.java) }

    @LayoutRes
    abstract fun getResId(): Int

    abstract fun initVariables(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val style = statusColor
        setUpStatusBar(style?.isTrans ?: true, style?.isDarkMode ?: false)

        binding = DataBindingUtil.setContentView<B>(this, getResId())
        if (style?.isFitSystem == true) {
            findViewById<ViewGroup>(android.R.id.content).getChildAt(0)?.fitsSystemWindows = true
        }

        initVariables(savedInstanceState)
    }

    @Suppress("DEPRECATION")
    private fun setUpStatusBar(isTrans: Boolean, isDarkMode: Boolean) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags = window.decorView.systemUiVisibility
        if (isTrans) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        flags = if (isDarkMode) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = flags
    }

    /** Paints the status bar with the colour [colorRes]. */
    fun setStatusColor(@ColorRes colorRes: Int) {
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }

    /**
     * Subscribes on io, delivers on the main thread and ends when this screen is destroyed.
     */
    fun <T> observableBindLifecycleWithSwitchSchedule(): ObservableTransformer<T, T> = lifecycleEnd.observable(true)
}
