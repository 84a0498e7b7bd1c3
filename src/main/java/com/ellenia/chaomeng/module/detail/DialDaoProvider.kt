/*
 * Supplies the dial record DAO on demand, fetching the database instance through the app-wide
 * context on every call.
 */
package com.ellenia.chaomeng.module.detail

import com.ellenia.chaomeng.data.local.DialDao
import com.ellenia.chaomeng.data.local.DialDatabase

import io.github.evnevan.android.Fast4Android

internal object DialDaoProvider : () -> DialDao {
    override fun invoke(): DialDao {
        return DialDatabase.getInstance(Fast4Android.getCONTEXT()).dialDao()
    }
}
