/*
 * Glide transformation that keeps the picture's size and paints it through a bitmap shader into a
 * cleared pooled bitmap, so the rounded rectangle is opaque and the cut corners stay transparent.
 */
package com.zaldelor.architecture.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * 圆角图片: draws the whole picture with its four corners rounded by [radius] pixels; 0 keeps
 * them square.
 */
class RoundedCornersTransformation(context: Context, private val radius: Int) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // The result is as large as the source, so the shader needs no matrix: each pixel maps one
        // to one.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // A pooled bitmap may still hold an earlier picture, which would show through the corners.
        result.eraseColor(0)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        Canvas(result).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return result
    }

    /**
     * The radius is part of the id, so Glide caches results of different radii apart.
     */
    override fun getId(): String = "com.zaldelor.architecture.image.RoundedCornersTransformation(radius=$radius)"
}
