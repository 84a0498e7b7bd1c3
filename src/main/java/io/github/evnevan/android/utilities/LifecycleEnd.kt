package io.github.evnevan.android.utilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.BackpressureStrategy
import io.reactivex.FlowableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The end of a screen's or model's life, for binding streams to it: a bound stream completes
 * (takeUntil) once the lifecycle reaches ON_DESTROY or [end] is called; one subscribed later
 * completes at once.
 */
class LifecycleEnd(lifecycle: Lifecycle?) {

    private val signal = BehaviorSubject.create<Any>()

    init {
        if (lifecycle != null) {
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                end()
            } else {
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) end()
                })
            }
        }
    }

    fun end() {
        if (!signal.hasValue()) signal.onNext(Unit)
    }

    /**
     * With [switchSchedule], the upstream also subscribes on io and delivers on the main thread.
     */
    fun <T> observable(switchSchedule: Boolean): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        val scheduled = if (switchSchedule) {
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            upstream
        }
        scheduled.takeUntil(signal)
    }

    fun <T> flowable(switchSchedule: Boolean): FlowableTransformer<T, T> = FlowableTransformer { upstream ->
        val scheduled = if (switchSchedule) {
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            upstream
        }
        scheduled.takeUntil(signal.toFlowable(BackpressureStrategy.LATEST))
    }
}
