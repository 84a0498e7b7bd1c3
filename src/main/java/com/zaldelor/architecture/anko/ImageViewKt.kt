/*
 * Glide-based ImageView loading from a URI string or a resource id. Each call builds one request
 * and optionally adds a cross-fade and a RoundedCornersTransformation. The request is then sent
 * into this view.
 */
package com.zaldelor.architecture.anko

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.zaldelor.architecture.R
import com.zaldelor.architecture.image.RoundedCornersTransformation

fun ImageView.setImageUri(
    uri: String? = null,
    placeHolder: Int = R.mipmap.ic_launcher,
    cornerRadius: Int = 0,
    crossFade: Boolean = true
) {
    // A null or empty uri leaves the view untouched, and not even the placeholder is shown.
    if (!TextUtils.isEmpty(uri)) {
        var request = Glide.with(context)
            .load(uri)
            .placeholder(placeHolder)

        if (crossFade) {
            request = request.crossFade()
        }

        // A radius of 0 or less skips the corner transformation.
        if (cornerRadius > 0) {
            request = request.bitmapTransform(RoundedCornersTransformation(context, cornerRadius))
        }

        request.into(this)
    }
}

fun ImageView.setImageResource(res: Int, cornerRadius: Int = 0, crossFade: Boolean = true) {
    val request = Glide.with(context).load(res)
    // result stays null when both options are off. Otherwise, in order, it holds the corner
    // transform and then the cross-fade.
    var result : DrawableRequestBuilder<Int>? = null

    if (cornerRadius > 0) {
        result = request.bitmapTransform(RoundedCornersTransformation(context, cornerRadius))
    }

    if (crossFade) {
        result = if (result != null) {
            result.crossFade()
        } else {
            request.crossFade()
        }
    }

    // The plain request is used only when no option built a result.
    result?.into(this) ?: request.into(this)
}
