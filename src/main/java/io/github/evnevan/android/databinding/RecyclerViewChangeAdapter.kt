/*
 * Passes each ObservableList change to the wrapped RecyclerView adapter as the matching notify
 * call, with the same positions and counts. It keeps no state and never reads the sender.
 */
package io.github.evnevan.android.databinding

import androidx.databinding.ObservableList
import androidx.recyclerview.widget.RecyclerView

/**
 * `list.addOnListChangedCallback(RecyclerViewChangeAdapter(adapter))`: forwards the changes of an
 * observable list of type [T] to [adapter] as notify calls.
 */
class RecyclerViewChangeAdapter<T : ObservableList<*>>(
    private val adapter: RecyclerView.Adapter<*>
) : ObservableList.OnListChangedCallback<T>() {

    override fun onChanged(sender: T) {
        // A whole-list change has no range, so everything is rebound without item animations.
        adapter.notifyDataSetChanged()
    }

    override fun onItemRangeChanged(sender: T, positionStart: Int, itemCount: Int) {
        adapter.notifyItemRangeChanged(positionStart, itemCount)
    }

    override fun onItemRangeInserted(sender: T, positionStart: Int, itemCount: Int) {
        adapter.notifyItemRangeInserted(positionStart, itemCount)
    }

    override fun onItemRangeMoved(sender: T, fromPosition: Int, toPosition: Int, itemCount: Int) {
        // RecyclerView moves one item at a time.
        for (i in 0 until itemCount) {
            // Moves each item by the same offset in order, e.g. fromPosition 2, toPosition 5 and
            // itemCount 2 give moves 2→5 and 3→6.
            adapter.notifyItemMoved(fromPosition + i, toPosition + i)
        }
    }

    override fun onItemRangeRemoved(sender: T, positionStart: Int, itemCount: Int) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount)
    }
}
