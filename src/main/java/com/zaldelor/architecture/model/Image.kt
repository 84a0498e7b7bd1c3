package com.zaldelor.architecture.model

import java.io.Serializable

/**
 * A picture on the device, as PictureSelector returns it.
 *
 * [path] absolute file path, [modified] time taken (or last modified) in milliseconds,
 * [width] and [height] in pixels (0 when unknown).
 */
data class Image(
        val path: String,
        val modified: Long,
        val width: Int,
        val height: Int
) : Serializable
