package io.github.evnevan.android.utilities

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxTransUtil {

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    @JvmStatic
    fun <T> rxObservableScheduler(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
