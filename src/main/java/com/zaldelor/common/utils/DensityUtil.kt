package com.zaldelor.common.utils

import android.content.Context

/**
 * 尺寸换算
 */
object DensityUtil {

    /**
     * [dpValue] dp in pixels on this device's screen, rounded to the nearest pixel.
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
