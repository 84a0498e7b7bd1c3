// Stand-in for the Anko Commons library (org.jetbrains.anko), which the registry does not serve:
// the context helpers, bundleOf and doAsync/uiThread that this code calls, written from its callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/** Shows a short toast and returns it. */
fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

/** Converts dp to whole pixels with the screen density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

/** A Bundle holding each pair as an extra of its own type. */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    for ((key, value) in params) {
        AnkoInternals.putValue(bundle, key, value)
    }
    return bundle
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [f] at once on the main thread, or posts it to the main looper from any other thread. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        mainHandler.post { f() }
    }
}

/** Opens [url] with ACTION_VIEW; returns false when no activity can take it. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/** The receiver of a doAsync block: holds its owner weakly, for [uiThread]. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor: ExecutorService by lazy {
    val count = AtomicInteger()
    Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "anko-async-${count.incrementAndGet()}").apply { isDaemon = true }
    }
}

/**
 * Runs [task] on a background thread. An exception goes to [exceptionHandler], or is printed when
 * there is none.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else t.printStackTrace()
        }
    }
}

/**
 * Posts [f] to the main looper with the owner of the doAsync block. Returns false, and runs
 * nothing, when the owner is gone; an owning activity that is finishing by then is skipped too.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val owner = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(owner)
    } else {
        mainHandler.post {
            val current = weakRef.get() ?: return@post
            if (current is Activity && current.isFinishing) return@post
            f(current)
        }
    }
    return true
}
