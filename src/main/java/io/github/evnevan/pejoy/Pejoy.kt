package io.github.evnevan.pejoy

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.EnumSet

/**
 * Picks images through Android's own activities: the document picker (ACTION_GET_CONTENT) and, when
 * enabled and allowed, the camera (ACTION_IMAGE_CAPTURE), offered together in one chooser. Each
 * picked image is copied into the app's cache, and toObservable emits the copies' paths on the main
 * thread. Cancelling emits nothing.
 *
 * The host is a FragmentActivity or a Fragment; the result arrives through a view-less fragment, so
 * the host needs no onActivityResult.
 */
class Pejoy private constructor(private val host: Any) {

    private var mimeTypes: Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    private var maxSelectable = 1
    private var captureEnable = false
    private var capturePublic = false

    companion object {
        private const val TAG = "Pejoy"
        private const val CACHE_DIR = "pejoy"

        @JvmStatic
        fun <T : Any> create(host: T): Pejoy = Pejoy(host)
    }

    /**
     * The accepted types; picked files of another type are left out. mediaTypeExclusive concerns
     * mixing images with videos, which this picker never offers.
     */
    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): Pejoy {
        this.mimeTypes = if (mimeTypes.isEmpty()) EnumSet.allOf(MimeType::class.java) else EnumSet.copyOf(mimeTypes)
        return this
    }

    /** The system picker draws with the system's theme; the style is accepted and not applied. */
    fun theme(@StyleRes themeId: Int): Pejoy = this

    /** More than 1 lets the picker select several files; extra ones are dropped. */
    fun maxSelectable(maxSelectable: Int): Pejoy {
        this.maxSelectable = Math.max(1, maxSelectable)
        return this
    }

    /** Numbered selection marks are a picking-screen feature the system picker has not. */
    fun countable(countable: Boolean): Pejoy = this

    /** The picked files are always copied unchanged, i.e. as originals. */
    fun originalEnable(enable: Boolean): Pejoy = this

    /**
     * Offers the camera besides the picker. A public photo stays in the device's gallery; otherwise
     * it is removed from there once copied.
     */
    fun capture(enable: Boolean, public: Boolean): Pejoy {
        captureEnable = enable
        capturePublic = public
        return this
    }

    /** Starts the picker when subscribed, on the main thread. */
    fun toObservable(): Observable<List<String>> {
        val accepted: Set<MimeType> = EnumSet.copyOf(mimeTypes)
        val max = maxSelectable
        val withCamera = captureEnable
        val keepCapture = capturePublic
        return Observable.create<Selection> { emitter -> start(emitter, accepted, max, withCamera) }
            .observeOn(Schedulers.io())
            .map { selection -> selection.copyToCache(accepted, max, keepCapture) }
            .filter { it.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun start(emitter: ObservableEmitter<Selection>, accepted: Set<MimeType>, max: Int, withCamera: Boolean) {
        val context: Context
        val fragmentManager: FragmentManager
        when (host) {
            is FragmentActivity -> {
                context = host
                fragmentManager = host.supportFragmentManager
            }
            is Fragment -> {
                context = host.requireContext()
                fragmentManager = host.childFragmentManager
            }
            else -> {
                emitter.onError(IllegalArgumentException("Pejoy needs a FragmentActivity or a Fragment, not ${host.javaClass.name}"))
                return
            }
        }
        val appContext = context.applicationContext

        val fragment = fragmentManager.findFragmentByTag(PejoyResultFragment.TAG) as? PejoyResultFragment
            ?: PejoyResultFragment().also {
                fragmentManager.beginTransaction().add(it, PejoyResultFragment.TAG).commitNowAllowingStateLoss()
            }

        val picker = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
            putExtra(Intent.EXTRA_MIME_TYPES, accepted.flatMap { it.typeNames.asList() }.toTypedArray())
            if (max > 1) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }
        val chooser = Intent.createChooser(picker, "选择图片")

        var captureUri: Uri? = null
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (withCamera && cameraAllowed(appContext, camera)) {
            captureUri = insertCaptureTarget(appContext)
            if (captureUri != null) {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(camera))
        }

        emitter.setCancellable { fragment.cancel() }
        try {
            fragment.launch(chooser) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    emitter.onNext(Selection.of(appContext, data, captureUri))
                } else {
                    captureUri?.let { deleteQuietly(appContext, it) }
                }
                emitter.onComplete()
            }
        } catch (e: Exception) {
            captureUri?.let { deleteQuietly(appContext, it) }
            emitter.tryOnError(e)
        }
    }

    /** A camera app exists, and the camera permission, which this app declares, is granted. */
    private fun cameraAllowed(context: Context, camera: Intent): Boolean {
        if (camera.resolveActivity(context.packageManager) == null) {
            return false
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /** A new gallery entry for the camera to write into; null when the media store refuses. */
    private fun insertCaptureTarget(context: Context): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        return try {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            Log.w(TAG, "no media store entry for the camera", e)
            null
        }
    }

    /** What the picker returned: picked files, or a camera photo (as a written entry or a thumbnail). */
    private class Selection(
        val context: Context,
        val picked: List<Uri>,
        val captureUri: Uri?,
        val captured: Boolean,
        val thumbnail: Bitmap?
    ) {

        companion object {
            fun of(context: Context, data: Intent?, captureUri: Uri?): Selection {
                val picked = mutableListOf<Uri>()
                val clip = data?.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) {
                        clip.getItemAt(i).uri?.let { picked.add(it) }
                    }
                }
                if (picked.isEmpty()) {
                    data?.data?.let { picked.add(it) }
                }
                // The camera returns no picked file: it wrote into captureUri, or, without one,
                // put a thumbnail into the "data" extra.
                val captured = picked.isEmpty() || (captureUri != null && picked == listOf(captureUri))
                @Suppress("DEPRECATION")
                val thumbnail = if (captured && captureUri == null) data?.extras?.get("data") as? Bitmap else null
                return Selection(context, if (captured) emptyList() else picked, captureUri, captured, thumbnail)
            }
        }

        fun copyToCache(accepted: Set<MimeType>, max: Int, keepCapture: Boolean): List<String> {
            val dir = File(context.cacheDir, CACHE_DIR).apply { mkdirs() }
            val stamp = System.currentTimeMillis()
            val paths = mutableListOf<String>()
            if (captured) {
                if (captureUri != null) {
                    copy(captureUri, File(dir, "pejoy_${stamp}_0.jpg"))?.let { paths.add(it) }
                    if (!keepCapture) {
                        deleteQuietly(context, captureUri)
                    }
                } else if (thumbnail != null) {
                    val file = File(dir, "pejoy_${stamp}_0.jpg")
                    FileOutputStream(file).use { thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                    paths.add(file.absolutePath)
                }
                return paths
            }
            captureUri?.let { deleteQuietly(context, it) }
            for (uri in picked) {
                if (paths.size >= max) {
                    break
                }
                val type = typeOf(uri)
                val known = MimeType.find(type, extensionOf(uri))
                if ((known != null && known !in accepted) || (known == null && type != null)) {
                    Log.w(TAG, "left out $uri of type $type")
                    continue
                }
                val extension = known?.extensions?.first() ?: "jpg"
                copy(uri, File(dir, "pejoy_${stamp}_${paths.size}.$extension"))?.let { paths.add(it) }
            }
            return paths
        }

        private fun typeOf(uri: Uri): String? = try {
            context.contentResolver.getType(uri)
        } catch (e: Exception) {
            null
        }

        private fun extensionOf(uri: Uri): String? {
            val name = uri.lastPathSegment ?: return null
            val fromUrl = MimeTypeMap.getFileExtensionFromUrl(name)
            if (!fromUrl.isNullOrEmpty()) {
                return fromUrl
            }
            return name.substringAfterLast('.', "").ifEmpty { null }
        }

        /** Copies the content into the file; null (and no file) when nothing could be read. */
        private fun copy(uri: Uri, target: File): String? {
            try {
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { source -> FileOutputStream(target).use { source.copyTo(it) } }
            } catch (e: Exception) {
                Log.w(TAG, "could not read $uri", e)
                target.delete()
                return null
            }
            if (target.length() > 0) {
                return target.absolutePath
            }
            target.delete()
            return null
        }
    }
}

private fun deleteQuietly(context: Context, uri: Uri) {
    try {
        context.contentResolver.delete(uri, null, null)
    } catch (e: Exception) {
        Log.w("Pejoy", "could not remove $uri", e)
    }
}
