package io.github.evnevan.pineapple

import androidx.annotation.DrawableRes

/**
 * Options of one image load, filled in the lambda given to ImageLoaderManager.showImageView.
 */
class ImageLoaderOptions {

    /** How the image fits the view; null keeps the view's own scale type. */
    @JvmField
    var scaleType: ScaleType? = null

    /** Crops the image to a circle. */
    var circleImage: Boolean = false

    /** Shown while loading and when the load fails; 0 shows nothing. */
    @DrawableRes
    var placeHolderRes: Int = 0

    fun setScaleType(scaleType: ScaleType?) {
        this.scaleType = scaleType
    }

    enum class ScaleType {
        FIT_CENTER,
        CENTER_CROP
    }
}
