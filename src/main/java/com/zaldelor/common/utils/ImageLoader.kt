/*
 * Loads images from resource ids, URL strings or Uris into ImageViews with Glide, either as
 * circles or as center-cropped rectangles with rounded corners. A single eagerly created instance
 * is shared through get(), since the constructor is private and the class holds no state. Each
 * method returns silently when the context, view or source is missing, leaving the view untouched.
 * Otherwise it builds one request whose placeholder and error image match the shape: the circle
 * image for circle loads and the default image otherwise.
 */
package com.zaldelor.common.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.zaldelor.architecture.image.CircleTransform
import com.zaldelor.architecture.image.RoundedCornersTransformation
import com.zaldelor.common.R

class ImageLoader private constructor() {

    companion object {
        /**
         * Created when the companion is first used; get() always hands back this same object.
         */
        private var instance = ImageLoader()
        fun get(): ImageLoader = instance
    }

    /**
     * Unlike the other circle loaders, this one passes CircleTransform through bitmapTransform
     * rather than listing it after CenterCrop in transform.
     */
    fun loadCircleImageByRes(context: Context?, res: Int, imageView: ImageView?) {
        if (context == null || imageView == null)
            return

        Glide.with(context).load(res).dontAnimate().crossFade().centerCrop()
                .bitmapTransform(CircleTransform(context))
                .error(R.mipmap.img_circle)
                .placeholder(R.mipmap.img_circle)
                .into(imageView)
    }

    /**
     * radius goes to RoundedCornersTransformation, which follows CenterCrop in the transform list,
     * so the image is cropped before its corners are rounded.
     */
    fun loadImageByRes(context: Context?, res: Int, imageView: ImageView?, radius: Int = 0) {
        if (context == null || imageView == null)
            return

        Glide.with(context).load(res).dontAnimate().crossFade().centerCrop()
                .transform(CenterCrop(context), RoundedCornersTransformation(context, radius))
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .into(imageView)
    }

    fun loadCircleImageByUrl(context: Context?, url: String?, imageView: ImageView?) {
        // TextUtils.isEmpty treats both null and "" as missing, so no request is made and the view
        // keeps whatever it showed.
        if (context == null || TextUtils.isEmpty(url) || imageView == null)
            return

        Glide.with(context).load(url).dontAnimate().crossFade()
                .transform(CenterCrop(context), CircleTransform(context))
                .error(R.mipmap.img_circle)
                .placeholder(R.mipmap.img_circle)
                .into(imageView)
    }

    fun loadImageByUrl(context: Context?, url: String?, imageView: ImageView?, radius: Int = 0) {
        if (context == null || TextUtils.isEmpty(url) || imageView == null)
            return

        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).dontAnimate().crossFade().centerCrop()
                .transform(CenterCrop(context), RoundedCornersTransformation(context, radius))
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .into(imageView)
    }

    fun loadCircleImageByUri(context: Context?, uri: Uri?, imageView: ImageView?) {
        // The Uri variants only check for null; an empty Uri is still handed to the request.
        if (context == null || uri == null || imageView == null)
            return

        Glide.with(context).load(uri).dontAnimate().crossFade()
                .transform(CenterCrop(context), CircleTransform(context))
                .error(R.mipmap.img_circle)
                .placeholder(R.mipmap.img_circle)
                .into(imageView)
    }

    fun loadImageByUri(context: Context?, uri: Uri?, imageView: ImageView?, radius: Int = 0) {
        if (context == null || uri == null || imageView == null)
            return

        Glide.with(context).load(uri).dontAnimate().crossFade()
                .transform(CenterCrop(context), RoundedCornersTransformation(context, radius))
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .into(imageView)
    }
}
