/*
 * Contract for host code that receives module events; TYPE_ORDER_ID and TYPE_SEARCH are the type
 * values passed to onCall.
 */
package com.zaldelor.common.module

import android.content.Context

interface CommonModuleCallback {

    companion object {
        val TYPE_ORDER_ID = 1
        val TYPE_SEARCH = 2
    }

    fun onCall(context: Context, type: Int, extra: Any? = null)
    fun recycler()

}
