/*
 * Returns a tint-capable wrapper of the drawable with the color list applied; callers should use
 * the returned drawable rather than the source.
 */
@file:JvmName("TintDrawableHelperKt")

package com.zaldelor.architecture.ui.widget

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.DrawableCompat

/**
 * 动态设置drawable的颜色
 */
fun tintDrawable(source: Drawable, colors: ColorStateList): Drawable {
    val drawable = DrawableCompat.wrap(source)
    DrawableCompat.setTintList(drawable, colors)
    return drawable
}
