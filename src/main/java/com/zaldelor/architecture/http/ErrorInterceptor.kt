/*
 * Maps any throwable to an Observable that fails at once with that same throwable, so the error
 * passes on unchanged.
 */
package com.zaldelor.architecture.http

import io.reactivex.Observable
import io.reactivex.functions.Function

class ErrorInterceptor<T> : Function<Throwable, Observable<T>> {

    override fun apply(t: Throwable): Observable<T> {
        return Observable.error(t)
    }

}
