/*
 * Wraps one CacheEngine under the id "common_cache" as a singleton, created on first use from
 * CommonModule.applicationContext. put skips empty keys and null values, and get and remove return
 * early on empty keys. Every call does nothing, or returns null, while the engine reference is
 * null.
 */
package com.zaldelor.common.manager

import android.content.Context
import android.text.TextUtils
import com.zaldelor.architecture.cache.CacheEngine
import com.zaldelor.common.module.CommonModule
import java.io.Serializable
import java.util.concurrent.locks.ReentrantReadWriteLock

class SecondLevelCache private constructor(applicationContext: Context) {
    private val ID = "common_cache"
    private val VERSION = 1
    private val SIZE = 10 * 1024 * 1024

    private var mCacheEngine: CacheEngine? = null

    companion object {
        private var instance: SecondLevelCache? = null
        private val mReadWriteLock = ReentrantReadWriteLock()

        fun get(): SecondLevelCache {
            // The write lock covers both the null check and the construction, so first calls made
            // at the same time build only one instance; the finally block releases the lock even
            // if the constructor throws.
            mReadWriteLock.writeLock().lock()
            try {
                if(instance == null) {
                    instance = SecondLevelCache(CommonModule.applicationContext)
                }
            } finally {
                mReadWriteLock.writeLock().unlock()
            }

            return instance!!
        }
    }

    init {
        mCacheEngine = CacheEngine.get(applicationContext, ID, VERSION, SIZE)
    }

    fun <T : Serializable> put(key: String?, value: T?) {
        if(TextUtils.isEmpty(key) || value == null) return

        mCacheEngine?.let {
            it.put(key!!, value)
        }
    }

    /**
     * Untyped read, for `cache["token"]` and `get("token") as String?`.
     */
    operator fun get(key: String?): Any? = get<Any>(key)

    /**
     * The JVM name keeps this generic overload apart from the untyped operator get, whose erased
     * signature would otherwise be the same.
     */
    @JvmName("getTyped")
    fun <T> get(key: String?): T? {
        if(TextUtils.isEmpty(key)) return null

        return mCacheEngine?.let {
            it.get<T>(key!!)
        }
    }

    fun remove(key: String?) {
        if(TextUtils.isEmpty(key)) return

        mCacheEngine?.let {
            it.delete(key!!)
        }
    }

    fun clear() {
        mCacheEngine?.let { it.clear() }
    }
}
