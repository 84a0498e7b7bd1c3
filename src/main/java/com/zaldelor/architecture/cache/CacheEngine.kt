package com.zaldelor.architecture.cache

import android.content.Context
import androidx.collection.LruCache
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigInteger
import java.security.MessageDigest

/**
 * 二级缓存: Serializable values kept in memory and in files under the app's private storage, so
 * they survive a restart. Each [get] id names its own store; when a store's [version] changes
 * its old content is dropped. On disk a store holds at most about [maxSize] bytes, and the
 * least recently used entries go first.
 */
class CacheEngine private constructor(private val directory: File, private val maxSize: Long) {

    companion object {
        private const val VERSION_FILE = "version"
        private const val MEMORY_ENTRIES = 64

        private val mEngines = HashMap<String, CacheEngine>()

        /**
         * The store named [id]; the first call in a process opens it, later calls return the same
         * engine.
         */
        @JvmStatic
        @Synchronized
        fun get(context: Context, id: String, version: Int, size: Int): CacheEngine {
            return mEngines.getOrPut(id) {
                val directory = File(context.filesDir, "cache_engine" + File.separator + id)
                openDirectory(directory, version)
                CacheEngine(directory, size.toLong())
            }
        }

        /**
         * Creates the directory, and empties it when it was written by another version.
         */
        private fun openDirectory(directory: File, version: Int) {
            directory.mkdirs()
            val versionFile = File(directory, VERSION_FILE)
            val storedVersion = if (versionFile.exists()) versionFile.readText().trim().toIntOrNull() else null
            if (storedVersion != version) {
                directory.listFiles()?.forEach { it.deleteRecursively() }
                versionFile.writeText(version.toString())
            }
        }
    }

    private val mMemoryCache = LruCache<String, Serializable>(MEMORY_ENTRIES)

    @Synchronized
    fun put(key: String, value: Serializable) {
        val file = entryFile(key)
        val temp = File(directory, file.name + ".tmp")
        try {
            ObjectOutputStream(FileOutputStream(temp)).use { it.writeObject(value) }
            // The rename replaces the old entry only once the new one is completely written.
            if (!temp.renameTo(file)) {
                file.delete()
                temp.renameTo(file)
            }
        } catch (e: Exception) {
            temp.delete()
            e.printStackTrace()
        }

        mMemoryCache.put(key, value)
        trimToSize()
    }

    /**
     * The value stored under [key], or null when there is none or it can no longer be read. The
     * caller names the type it expects; a wrong one fails where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(key: String): T? {
        mMemoryCache.get(key)?.let { return it as T }

        val file = entryFile(key)
        if (!file.exists()) {
            return null
        }

        return try {
            val value = ObjectInputStream(FileInputStream(file)).use { it.readObject() } as Serializable
            // Reading counts as a use for the least-recently-used order on disk.
            file.setLastModified(System.currentTimeMillis())
            mMemoryCache.put(key, value)
            value as T
        } catch (e: Exception) {
            // Unreadable, e.g. written by an older class: treated as absent.
            file.delete()
            null
        }
    }

    @Synchronized
    fun delete(key: String) {
        mMemoryCache.remove(key)
        entryFile(key).delete()
    }

    /**
     * Removes every entry of this store; the store itself stays usable.
     */
    @Synchronized
    fun clear() {
        mMemoryCache.evictAll()
        entries().forEach { it.delete() }
    }

    private fun entryFile(key: String): File = File(directory, md5(key))

    private fun entries(): List<File> =
            directory.listFiles()?.filter { it.isFile && it.name != VERSION_FILE } ?: emptyList()

    /**
     * Deletes the least recently used entries until the store fits in maxSize.
     */
    private fun trimToSize() {
        val entries = entries().sortedBy { it.lastModified() }.toMutableList()
        var total = entries.sumOf { it.length() }
        if (total <= maxSize) {
            return
        }

        while (total > maxSize && entries.isNotEmpty()) {
            val oldest = entries.removeAt(0)
            total -= oldest.length()
            oldest.delete()
        }
        // File names don't tell which keys went, so memory is rebuilt from what is left on disk.
        mMemoryCache.evictAll()
    }

    /**
     * File names are the MD5 of the key, so any key is a valid name.
     */
    private fun md5(key: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8))
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }
}
