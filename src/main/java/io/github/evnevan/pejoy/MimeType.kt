package io.github.evnevan.pejoy

/**
 * The image types a picker may accept. typeNames holds the MIME names a content provider may report
 * for the type, the first being the usual one.
 */
enum class MimeType(val typeNames: Array<String>, val extensions: Array<String>) {
    JPEG(arrayOf("image/jpeg"), arrayOf("jpg", "jpeg")),
    PNG(arrayOf("image/png"), arrayOf("png")),
    BMP(arrayOf("image/bmp", "image/x-ms-bmp"), arrayOf("bmp")),
    WEBP(arrayOf("image/webp"), arrayOf("webp"));

    fun accepts(mimeType: String): Boolean = typeNames.any { it.equals(mimeType, ignoreCase = true) }

    companion object {

        /** The type whose MIME name or file extension matches, or null. */
        fun find(mimeType: String?, extension: String?): MimeType? = values().firstOrNull { type ->
            (mimeType != null && type.accepts(mimeType)) ||
                (extension != null && type.extensions.any { it.equals(extension, ignoreCase = true) })
        }
    }
}
