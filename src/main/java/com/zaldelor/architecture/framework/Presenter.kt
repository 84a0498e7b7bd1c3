/*
 * Lifecycle contract every presenter implements: start, stop and destroy callbacks.
 */
package com.zaldelor.architecture.framework

interface Presenter {
    fun onStart()
    fun onStop()
    fun onDestroy()
}
