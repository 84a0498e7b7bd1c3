package com.ellenia.chaomeng.widget

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * Card-banner look for a ViewPager: the centred page is full size, its neighbours shrink to
 * 85 % and fade slightly. Positions are taken relative to the pager's padding, so a pager that
 * shows the neighbouring cards through its side padding centres the current one.
 */
class UICustomPagerTransformer(context: Context) : ViewPager.PageTransformer {

    /** How far (in px) a side page is lifted less than the current one. */
    private val elevationStep = 4 * context.resources.displayMetrics.density

    override fun transformPage(page: View, position: Float) {
        val pager = page.parent as? ViewPager
        var relative = position
        if (pager != null) {
            val clientWidth = pager.measuredWidth - pager.paddingLeft - pager.paddingRight
            if (clientWidth > 0) {
                relative -= pager.paddingLeft.toFloat() / clientWidth
            }
        }
        val distance = min(abs(relative), 1f)
        val scale = 1 - (1 - MIN_SCALE) * distance
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1 - (1 - MIN_ALPHA) * distance
        page.translationZ = -elevationStep * distance
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.8f
    }
}
