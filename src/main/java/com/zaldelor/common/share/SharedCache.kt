/*
 * Process-wide singleton over a CacheEngine store named "_shared_cache" that holds the user token.
 * get(context) builds it once under a lock. The no-argument get uses
 * CommonModule.applicationContext, so CommonModule.init must run first.
 */
package com.zaldelor.common.share

import android.content.Context
import android.text.TextUtils

import com.zaldelor.architecture.cache.CacheEngine
import com.zaldelor.common.module.CommonModule

import java.util.concurrent.locks.ReentrantReadWriteLock

class SharedCache private constructor(applicationContext: Context) {

    private val ID = "_shared_cache"
    private val VERSION = 1
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private val SIZE = 10 * 1024 * 1024

    private val KEY_USER_TOKEN = "user_token"

    private var mCacheEngine: CacheEngine = CacheEngine.get(applicationContext, ID, VERSION, SIZE)

    companion object {
        private val mReadWriteLock = ReentrantReadWriteLock()
        private var instance: SharedCache? = null

        fun get(applicationContext: Context): SharedCache {
            // The write lock makes the null check and construction one step, so concurrent first
            // calls create only one instance; the first caller's context is the one kept.
            mReadWriteLock.writeLock().lock()

            if(instance == null) {
                instance = SharedCache(applicationContext)
            }

            mReadWriteLock.writeLock().unlock()
            return instance!!
        }

        fun get() = get(CommonModule.applicationContext)
    }

    fun putUserToken(userToken: String?) {
        // Null or empty tokens are ignored, so this never clears a stored token.
        if(!TextUtils.isEmpty(userToken))
            mCacheEngine.put(KEY_USER_TOKEN, userToken!!)
    }

    fun userToken(): String? {
        // Yields null when the engine returns null; a stored value that is not a String throws
        // ClassCastException.
        return mCacheEngine.get(KEY_USER_TOKEN) as String?
    }

    fun userId(userId: String?) {
        TextUtils.isEmpty(userId)
    }
}
