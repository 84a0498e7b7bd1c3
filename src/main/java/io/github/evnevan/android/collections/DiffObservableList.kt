/*
 * Holds the list content as a private copy and replaces it whole on update, turning the DiffUtil
 * result between the old and new copy into ListChangeRegistry notifications for the registered
 * callbacks. The diff runs on the calling thread before the swap, and the callbacks hear of the
 * change only after the swap.
 */
package io.github.evnevan.android.collections

import androidx.databinding.ListChangeRegistry
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

/**
 * A read-only observable list whose content is replaced with [update]: the change from the old
 * content to the new one is worked out with [callback] and reported to the listeners as inserts,
 * removals, moves and changes, so bound lists animate only what changed.
 */
class DiffObservableList<T : Any>(private val callback: DiffUtil.ItemCallback<T>) : java.util.AbstractList<T>(), ObservableList<T> {

    private var items: List<T> = emptyList()
    private val listeners = ListChangeRegistry()

    override val size: Int
        get() = items.size

    override fun get(index: Int): T = items[index]

    fun update(newList: List<T>) {
        val oldItems = items
        // A copy, so later changes to the caller's list cannot alter this list's content or the
        // indices the diff reads.
        val newItems = ArrayList(newList)
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size

            override fun getNewListSize(): Int = newItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                callback.areItemsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                callback.areContentsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])
        })
        // Set before dispatching, so callbacks that read size or items during a notification
        // already see the new content.
        items = newItems
        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                listeners.notifyInserted(this@DiffObservableList, position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                listeners.notifyRemoved(this@DiffObservableList, position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                // DiffUtil reports moves one item at a time, hence the count of 1.
                listeners.notifyMoved(this@DiffObservableList, fromPosition, toPosition, 1)
            }

            // The payload is dropped: callbacks learn only which range changed.
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                listeners.notifyChanged(this@DiffObservableList, position, count)
            }
        })
    }

    override fun addOnListChangedCallback(callback: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        listeners.add(callback)
    }

    override fun removeOnListChangedCallback(callback: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        listeners.remove(callback)
    }
}
