/*
 * Stores the account's User object, token, unionid and store id in a separate CacheEngine under
 * the id "_user", reached through a singleton created on first use. Setters are synchronized and
 * write under fixed keys, and putUnionid skips empty strings. Getters read back by the same keys,
 * and isLogin combines the token and user reads.
 */
package com.zaldelor.common.manager

import android.content.Context
import android.text.TextUtils
import com.zaldelor.architecture.anko.nullCheck
import com.zaldelor.architecture.cache.CacheEngine
import com.zaldelor.common.model.User
import com.zaldelor.common.module.CommonModule
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 用户管理类，服务于账号
 */
class UserManager private constructor(applicationContext: Context) {
    private val ID = "_user"
    private val VERSION = 1
    private val SIZE = 10 * 1024 * 1024

    private val KEY_USER = "login_user"

    private var KEY_TOKEN = "token"
    private var KEY_UNIONID = "unionid"
    private var KEY_STOREID = "storeid"

    private var mCacheEngine = CacheEngine.get(applicationContext, ID, VERSION, SIZE)

    companion object {
        private var instance: UserManager? = null
        private val mReadWriteLock = ReentrantReadWriteLock()
        private fun get(applicationContext: Context): UserManager {
            // Holding the write lock across the null check and the assignment means first calls
            // made at the same time create only one instance.
            mReadWriteLock.writeLock().lock()
            if(instance == null) {
                instance = UserManager(applicationContext)
            }
            mReadWriteLock.writeLock().unlock()

            return instance!!
        }

        fun get(): UserManager {
            return get(CommonModule.applicationContext)
        }
    }

    @Synchronized
    fun putUser(user: User?) {
        nullCheck(user) {
            mCacheEngine.put(KEY_USER, user!!)
        }
    }

    @Synchronized
    fun putUserToken(token: String?) {
        nullCheck(token) {
            mCacheEngine?.let {
                it.put(KEY_TOKEN, token!!)
            }
        }
    }

    @Synchronized
    fun putStoreId(storeId: String?) {
        nullCheck(storeId) {
            mCacheEngine?.put(KEY_STOREID, storeId!!)
        }
    }

    @Synchronized
    fun putUnionid(unionid: String?) {
        if(TextUtils.isEmpty(unionid)) return

        mCacheEngine?.let {
            it.put(KEY_UNIONID, unionid!!)
        }
    }

    fun getUser(): User? {
        return mCacheEngine?.get(KEY_USER)
    }

    fun getToken(): String? {
        return mCacheEngine?.get(KEY_TOKEN)
    }

    fun getUnionid(): String? {
        return mCacheEngine?.get(KEY_UNIONID)
    }

    fun getStoreId(): String? {
        return mCacheEngine?.get(KEY_STOREID)
    }

    /**
     * Takes a raw key string and does nothing when it is null or empty.
     */
    fun remove(key: String?) {
        if(TextUtils.isEmpty(key)) return

        mCacheEngine?.let {
            it.delete(key!!)
        }
    }

    /**
     * Clears the whole "_user" store, which holds all four entries written by the setters.
     */
    fun clear() {
        mCacheEngine.clear()
    }

    /**
     * Both a non-empty token and a stored User are needed, so a token saved without putUser still
     * returns false.
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getToken()) && getUser() != null
    }
}
