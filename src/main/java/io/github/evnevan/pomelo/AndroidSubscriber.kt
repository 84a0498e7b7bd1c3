package io.github.evnevan.pomelo

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

private const val TAG = "AndroidSubscriber"

/**
 * An Observer whose subclasses handle each item in onSuccess and failures in onError. Used as it
 * is, it runs the request and only logs a failure. An exception thrown by onSuccess cancels the
 * upstream and goes to onError, like a lambda subscriber.
 */
open class AndroidSubscriber<T> : Observer<T>, Disposable {

    private val upstream = AtomicReference<Disposable>()

    // Set once onError or onComplete ran, so no event follows a terminal one.
    private var done = false

    open fun onSuccess(resp: T) {
    }

    /** Runs once the subscription exists, before any item. */
    protected open fun onStart() {
    }

    override fun onSubscribe(d: Disposable) {
        if (DisposableHelper.setOnce(upstream, d)) {
            onStart()
        }
    }

    override fun onNext(t: T & Any) {
        if (done || isDisposed) {
            return
        }
        try {
            onSuccess(t)
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            DisposableHelper.dispose(upstream)
            onError(e)
        }
    }

    override fun onError(throwable: Throwable) {
        done = true
        Log.w(TAG, "request failed", throwable)
    }

    override fun onComplete() {
        done = true
    }

    override fun dispose() {
        DisposableHelper.dispose(upstream)
    }

    override fun isDisposed(): Boolean = upstream.get() === DisposableHelper.DISPOSED
}
