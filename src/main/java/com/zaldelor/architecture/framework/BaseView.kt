/*
 * View hooks around initialisation and request phases; all default to no-ops.
 */
package com.zaldelor.architecture.framework

interface BaseView {
    fun onInitViewStarted() {}
    fun onInitViewCompleted() {}
    fun onRequestStarted() {}
    fun onRequestCompleted() {}
}
