// Stand-in for Anko's org.jetbrains.anko.internals.AnkoInternals (not served): builds intents and
// bundles whose extras come from (key, value) pairs.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) {
            val extras = Bundle()
            params.forEach { (key, value) -> putValue(extras, key, value) }
            intent.putExtras(extras)
        }
        return intent
    }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = createIntent(ctx, activity, params)
        // Outside an activity Android refuses a start without a new task.
        if (ctx !is Activity) {
            // Anko itself starts the intent as built, without this flag; this stub adds it
            // whenever the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    /** Puts [value] under [key] with the Bundle method for its type. */
    @JvmStatic
    fun putValue(bundle: Bundle, key: String, value: Any?) {
        // An unsupported type throws IllegalArgumentException here, where Anko throws its own
        // AnkoException.
        when (value) {
            null -> bundle.putSerializable(key, null)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Char -> bundle.putChar(key, value)
            is Short -> bundle.putShort(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> bundle.putStringArray(key, value.map { it as String? }.toTypedArray())
                value.isArrayOf<CharSequence>() -> bundle.putCharSequenceArray(key, value.map { it as CharSequence? }.toTypedArray())
                value.isArrayOf<Parcelable>() -> bundle.putParcelableArray(key, value.map { it as Parcelable? }.toTypedArray())
                else -> bundle.putSerializable(key, value)
            }
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("Extra \"$key\" has an unsupported type ${value.javaClass.name}")
        }
    }
}
