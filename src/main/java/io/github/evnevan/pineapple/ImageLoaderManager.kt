/*
 * Loads images into ImageViews through Glide. Each showImageView overload builds its options from
 * the caller's lambda, picks a RequestManager tied to the view's activity (or to the application),
 * and passes the request to show. show sets the view's scale type, builds the transformation
 * chain, placeholder and animation, and starts the load. One lazily created instance is shared
 * through getInstance, and init only warms Glide up.
 */
package io.github.evnevan.pineapple

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter

/**
 * Loads images into views through Glide. Call it on the main thread.
 */
class ImageLoaderManager private constructor() {

    companion object {

        /**
         * The default lazy is synchronized, so only one instance is ever created, even on a first
         * call from two threads.
         */
        private val singleton: ImageLoaderManager by lazy { ImageLoaderManager() }

        /** Sets Glide up early, so the first image does not pay for it. */
        @JvmStatic
        fun init(application: Application) {
            Glide.get(application)
        }

        @JvmStatic
        fun getInstance(): ImageLoaderManager = singleton
    }

    /** Shows a drawable or mipmap resource. */
    fun showImageView(view: ImageView, @DrawableRes resId: Int, options: ImageLoaderOptions.() -> Unit = {}) {
        val opts = ImageLoaderOptions().apply(options)
        // With a finishing or destroyed activity it returns without touching the view, which keeps
        // whatever it showed.
        val manager = requestManager(view) ?: return
        show(view, manager.load(resId), opts)
    }

    /** Shows an http(s) URL or a "file://" path; a blank source shows the placeholder. */
    fun showImageView(view: ImageView, url: String?, options: ImageLoaderOptions.() -> Unit = {}) {
        val opts = ImageLoaderOptions().apply(options)
        applyScaleType(view, opts)
        // Covers null, empty and whitespace-only sources.
        if (url.isNullOrBlank()) {
            // Cancels a load still pending into this view, so it cannot replace the placeholder
            // later.
            Glide.clear(view)
            if (opts.placeHolderRes != 0) {
                view.setImageResource(opts.placeHolderRes)
            } else {
                // Without a placeholder the previous image is removed instead of left in place.
                view.setImageDrawable(null)
            }
            return
        }
        val manager = requestManager(view) ?: return
        show(view, manager.load(url), opts)
    }

    private fun <T> show(view: ImageView, request: DrawableTypeRequest<T>, opts: ImageLoaderOptions) {
        // The resource overload does not set the scale type itself, so it is set here; setting it
        // twice for a URL does no harm.
        applyScaleType(view, opts)
        val context = view.context.applicationContext
        val transformations = mutableListOf<BitmapTransformation>()
        // Scaling comes before the circle, e.g. CENTER_CROP plus circleImage gives [CenterCrop,
        // CircleTransformation]. With no scale type and no circle, the list stays empty and no
        // transformation is added.
        when (opts.scaleType) {
            ImageLoaderOptions.ScaleType.FIT_CENTER -> transformations.add(FitCenter(context))
            ImageLoaderOptions.ScaleType.CENTER_CROP -> transformations.add(CenterCrop(context))
            null -> if (opts.circleImage) transformations.add(CenterCrop(context))
        }
        if (opts.circleImage) {
            transformations.add(CircleTransformation(context))
        }
        if (transformations.isNotEmpty()) {
            // All transformations are passed in one call, so they apply in list order.
            request.transform(*transformations.toTypedArray())
        }
        if (opts.placeHolderRes != 0) {
            // The same resource serves while loading and after a failure.
            request.placeholder(opts.placeHolderRes).error(opts.placeHolderRes)
        }
        if (opts.circleImage) {
            // A cross-fade from a square placeholder to a round image looks broken.
            request.dontAnimate()
        }
        request.into(view)
    }

    private fun applyScaleType(view: ImageView, opts: ImageLoaderOptions) {
        when (opts.scaleType) {
            ImageLoaderOptions.ScaleType.FIT_CENTER -> view.scaleType = ImageView.ScaleType.FIT_CENTER
            ImageLoaderOptions.ScaleType.CENTER_CROP -> view.scaleType = ImageView.ScaleType.CENTER_CROP
            null -> Unit
        }
    }

    /**
     * Ties the load to the view's activity, or to the application when the view has none. Returns
     * null for a finishing or destroyed activity, where Glide refuses to load.
     */
    private fun requestManager(view: ImageView): RequestManager? {
        // Without an activity the load uses the application context, so it is not tied to any
        // screen's lifecycle.
        val activity = findActivity(view.context) ?: return Glide.with(view.context.applicationContext)
        // isDestroyed exists only from API 17; before that, only isFinishing is checked.
        val destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
        if (activity.isFinishing || destroyed) {
            return null
        }
        return Glide.with(activity)
    }

    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current != null) {
            if (current is Activity) {
                return current
            }
            // A context that is neither an Activity nor a ContextWrapper ends the walk with null.
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    /** Crops the middle square of the image and masks it to a circle. */
    private class CircleTransformation(context: Context) : BitmapTransformation(context) {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // outWidth and outHeight are ignored. For a 300x200 bitmap: size 200, left 50, top 0.
            // The shader shifts by -50, so the middle square lands at the origin and a circle of
            // radius 100 is drawn at (100, 100).
            val size = Math.min(toTransform.width, toTransform.height)
            val left = (toTransform.width - size) / 2f
            val top = (toTransform.height - size) / 2f
            // Reuses a free bitmap of that size and config from Glide's pool when one exists.
            val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            if (left != 0f || top != 0f) {
                shader.setLocalMatrix(Matrix().apply { setTranslate(-left, -top) })
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            paint.shader = shader
            val radius = size / 2f
            Canvas(result).drawCircle(radius, radius, radius, paint)
            return result
        }

        /**
         * Glide puts this id in the cache key of transformed images, keeping round results apart
         * from plain ones.
         */
        override fun getId(): String = "io.github.evnevan.pineapple.CircleTransformation"
    }
}
