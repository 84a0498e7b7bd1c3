package evnevan.github.io.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

private const val TAG = "WeatherCompress"

// Files up to this size are left as they are.
private const val IGNORE_BYTES = 100 * 1024L

// The longer side of a compressed image.
private const val MAX_SIDE = 1280

private const val JPEG_QUALITY = 80

private const val CACHE_DIR = "compress"

/**
 * Compresses each image whether it needs it: a file over 100 KB is scaled down to at most 1280
 * pixels on its longer side, turned upright by its EXIF orientation and written as a JPEG into the
 * cache. Emits the paths in the same order, on the main thread; an image that cannot be read or
 * does not get smaller keeps its own path.
 */
fun Observable<List<String>>.weatherCompressImage(context: Context): Observable<List<String>> {
    val appContext = context.applicationContext ?: context
    return observeOn(Schedulers.io())
        .map { paths -> paths.map { compressImage(appContext, it) } }
        .observeOn(AndroidSchedulers.mainThread())
}

private fun compressImage(context: Context, path: String): String {
    val source = File(path)
    if (!source.isFile || source.length() <= IGNORE_BYTES) {
        return path
    }
    try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path
        }
        val degrees = exifDegrees(path)

        var sampleSize = 1
        val longSide = Math.max(bounds.outWidth, bounds.outHeight)
        while (longSide / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return path

        val matrix = Matrix()
        val decodedLong = Math.max(decoded.width, decoded.height)
        if (decodedLong > MAX_SIDE) {
            val scale = MAX_SIDE.toFloat() / decodedLong
            matrix.postScale(scale, scale)
        }
        if (degrees != 0) {
            matrix.postRotate(degrees.toFloat())
        }
        var bitmap = if (matrix.isIdentity) {
            decoded
        } else {
            Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        }
        if (bitmap.hasAlpha()) {
            // JPEG has no transparency: transparent parts become white instead of black.
            val opaque = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            Canvas(opaque).apply {
                drawColor(Color.WHITE)
                drawBitmap(bitmap, 0f, 0f, null)
            }
            if (bitmap !== decoded) {
                bitmap.recycle()
            }
            bitmap = opaque
        }

        val dir = File(context.cacheDir, CACHE_DIR).apply { mkdirs() }
        val target = File(dir, "${source.nameWithoutExtension}_${System.currentTimeMillis()}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        if (bitmap !== decoded) {
            bitmap.recycle()
        }
        decoded.recycle()

        // An upright or smaller result is kept; otherwise the original is the better file.
        val changed = degrees != 0 || sampleSize > 1 || decodedLong > MAX_SIDE
        if (target.length() == 0L || (!changed && target.length() >= source.length())) {
            target.delete()
            return path
        }
        return target.absolutePath
    } catch (e: Exception) {
        Log.w(TAG, "could not compress $path", e)
        return path
    } catch (e: OutOfMemoryError) {
        Log.w(TAG, "not enough memory to compress $path", e)
        return path
    }
}

private fun exifDegrees(path: String): Int = try {
    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
} catch (e: Exception) {
    0
}
