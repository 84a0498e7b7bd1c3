/*
 * Gives a list item cached view lookups: findViewById searches itemView once per id and stores the
 * hit in a SparseArray, so setText and setVisibility, which go through it, cost only a map read
 * after the first call for each id.
 */
package io.github.evnevan.android.adapter

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that looks views up by id once and keeps them.
 */
open class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun <T : View> findViewById(@IdRes id: Int): T {
        @Suppress("UNCHECKED_CAST")
        val cached = views.get(id) as T?
        if (cached != null) return cached
        // A missing id throws instead of returning null, so callers never get a null view.
        val view: T = itemView.findViewById(id)
            ?: throw IllegalStateException("No view with id 0x${Integer.toHexString(id)} in this item")
        views.put(id, view)
        return view
    }

    fun setText(@IdRes id: Int, text: CharSequence?) {
        findViewById<TextView>(id).text = text
    }

    /** VISIBLE when [visible], GONE otherwise. */
    fun setVisibility(@IdRes id: Int, visible: Boolean) {
        findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
