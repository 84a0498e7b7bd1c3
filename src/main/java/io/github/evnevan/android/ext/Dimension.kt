package io.github.evnevan.android.ext

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue

import io.github.evnevan.android.Fast4Android

private val displayMetrics: DisplayMetrics
    get() = (Fast4Android.CONTEXT?.resources ?: Resources.getSystem()).displayMetrics

/**
 * dp to whole pixels, rounded: 60dp at density 3 is 180px.
 */
fun dp2px(dp: Int): Int = (dp * displayMetrics.density + 0.5f).toInt()

@JvmName("dp2pxOf")
fun Int.dp2px(): Int = dp2px(this)

/**
 * sp to pixels with the user's font scale, e.g. for setTextSize(COMPLEX_UNIT_PX, ..).
 */
fun sp(sp: Int): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), displayMetrics)

@JvmName("spOf")
fun Int.sp(): Float = sp(this)
