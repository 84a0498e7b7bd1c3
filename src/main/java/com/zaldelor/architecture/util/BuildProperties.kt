/*
 * Loads the system partition's build.prop into a java.util.Properties once, at construction, and
 * exposes lookups that delegate straight to it. Instances come only from newInstance(), and
 * SystemChecker uses the string lookups to test for ROM-specific keys.
 */
package com.zaldelor.architecture.util

import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.util.Enumeration
import java.util.Properties

class BuildProperties {

    private val properties = Properties()

    private constructor() {
        // Reads the file eagerly, so an I/O failure surfaces from newInstance() to the caller; use
        // closes the stream either way.
        FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
    }

    companion object {

        fun newInstance(): BuildProperties  = BuildProperties()

    }

    fun containsKey(key: Any): Boolean {
        return properties.containsKey(key)
    }

    fun containsValue(value: Any) : Boolean {
        return properties.containsValue(value)
    }

    fun entrySet(): MutableSet<MutableMap.MutableEntry<Any, Any>> {
        return properties.entries
    }

    fun getProperty(name: String): String {
        return properties.getProperty(name)
    }

    /**
     * Returns defaultValue when name is absent, so passing null lets callers test for presence.
     */
    fun getProperty(name: String, defaultValue: String?): String? {
        return properties.getProperty(name, defaultValue)
    }

    fun isEmpty(): Boolean {
        return properties.isEmpty()
    }

    fun keys(): Enumeration<Any> {
        return properties.keys()
    }

    fun keySet(): MutableSet<Any> {
        return properties.keys
    }

    fun size(): Int {
        return properties.size
    }

    fun values(): MutableCollection<Any> {
        return properties.values
    }

}
