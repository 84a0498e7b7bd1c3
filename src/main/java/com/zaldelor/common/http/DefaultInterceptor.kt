/*
 * Supplies the common request parameters and headers through the ICommonInterceptor hooks. User
 * id, app id and token are read from SecondLevelCache on each call, so changes show up on the next
 * request. Query and form maps hold the same five entries, and each call returns a new map.
 */
package com.zaldelor.common.http

import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.module.CommonModule
import com.zaldelor.common.utils.AppUtils

class DefaultInterceptor(private val mNeedSignature: Boolean = true) : ICommonInterceptor {
    override fun addQueryParameters(): HashMap<String, String> {
        val map = HashMap<String, String>()
        // Each value passes through toString, so whatever the cache holds is sent as its text
        // form.
        map["userId"] = SecondLevelCache.get().get<Any>("userid").toString()
        map["platformType"] = "2"
        map["version"] = AppUtils.osVersion().toString()
        map["appId"] = SecondLevelCache.get().get<Any>("appid").toString()
        map["appVersion"] = AppUtils.versionName(CommonModule.applicationContext)

        return map
    }

    override fun addFormParameters(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["userId"] = SecondLevelCache.get().get<Any>("userid").toString()
        map["platformType"] = "2"
        map["version"] = AppUtils.osVersion().toString()
        map["appId"] = SecondLevelCache.get().get<Any>("appid").toString()
        map["appVersion"] = AppUtils.versionName(CommonModule.applicationContext)

        return map
    }

    override fun addHeader(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["Content-Type"] = "application/x-www-form-urlencoded"
        map["Accept"] = "application/json"
        map["token"] = SecondLevelCache.get().get<Any>("token").toString()

        return map
    }

    override fun needSignature(): Boolean {
        // Returns the constructor flag, which defaults to true.
        return mNeedSignature
    }

}
