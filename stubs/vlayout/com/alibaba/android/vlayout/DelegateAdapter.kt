// Stand-in for vlayout's com.alibaba.android.vlayout.DelegateAdapter (the vlayout served is built on
// the old support RecyclerView, not androidx): one RecyclerView adapter made of sub-adapters laid
// end to end. Positions, view types, binding and change notices are passed between the whole list
// and each sub-adapter; each sub-adapter's LayoutHelper gets its range.
package com.alibaba.android.vlayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class DelegateAdapter @JvmOverloads constructor(
    private val layoutManager: VirtualLayoutManager,
    /** True when equal view types of different sub-adapters mean the same kind of view. */
    private val hasConsistItemType: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A section of the list, with the helper that lays it out. */
    abstract class Adapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        abstract fun onCreateLayoutHelper(): LayoutHelper
    }

    private inner class Section(val adapter: Adapter<RecyclerView.ViewHolder>) {
        val helper: LayoutHelper = adapter.onCreateLayoutHelper()
        var start = 0
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateRanges()
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notifyItemRangeChanged(start + positionStart, itemCount)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                notifyItemRangeChanged(start + positionStart, itemCount, payload)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateRanges()
                notifyItemRangeInserted(start + positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateRanges()
                notifyItemRangeRemoved(start + positionStart, itemCount)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                for (i in 0 until itemCount) {
                    notifyItemMoved(start + fromPosition + i, start + toPosition + i)
                }
            }
        }
    }

    private val sections = mutableListOf<Section>()
    private var attachedTo: RecyclerView? = null

    /** Whole-list view type of (sub-adapter, its view type), when types are not shared. */
    private val typeOf = HashMap<Pair<Adapter<*>, Int>, Int>()
    private val keyOf = HashMap<Int, Pair<Adapter<*>, Int>>()
    /** For shared types: the sub-adapter that last reported each type. */
    private val adapterOfType = HashMap<Int, Adapter<*>>()

    fun addAdapter(adapter: Adapter<*>) {
        addAdapter(sections.size, adapter)
    }

    fun addAdapter(position: Int, adapter: Adapter<*>) {
        insert(position.coerceIn(0, sections.size), listOf(adapter))
    }

    fun addAdapters(adapters: List<Adapter<*>>) {
        insert(sections.size, adapters)
    }

    /** Replaces all sub-adapters. */
    fun setAdapters(adapters: List<Adapter<*>>?) {
        detachAll()
        insert(0, adapters ?: emptyList())
    }

    fun clear() {
        detachAll()
        updateRanges()
        notifyDataSetChanged()
    }

    @Suppress("UNCHECKED_CAST")
    private fun insert(index: Int, adapters: List<Adapter<*>>) {
        val added = adapters.map { Section(it as Adapter<RecyclerView.ViewHolder>) }
        added.forEach { section ->
            section.adapter.registerAdapterDataObserver(section.observer)
            attachedTo?.let { section.adapter.onAttachedToRecyclerView(it) }
        }
        sections.addAll(index, added)
        updateRanges()
        notifyDataSetChanged()
    }

    private fun detach(section: Section) {
        section.adapter.unregisterAdapterDataObserver(section.observer)
        attachedTo?.let { section.adapter.onDetachedFromRecyclerView(it) }
    }

    private fun detachAll() {
        sections.forEach { detach(it) }
        sections.clear()
    }

    /** Gives each section its first position and its helper its range, and the helpers to the layout manager. */
    private fun updateRanges() {
        var start = 0
        for (section in sections) {
            val count = section.adapter.itemCount
            section.start = start
            section.helper.itemCount = count
            section.helper.setRange(start, start + count - 1)
            start += count
        }
        layoutManager.setLayoutHelpers(sections.map { it.helper })
    }

    private fun sectionAt(position: Int): Section {
        for (section in sections) {
            if (position >= section.start && position < section.start + section.adapter.itemCount) {
                return section
            }
        }
        throw IndexOutOfBoundsException("Position $position, item count $itemCount")
    }

    override fun getItemCount(): Int = sections.sumOf { it.adapter.itemCount }

    override fun getItemViewType(position: Int): Int {
        val section = sectionAt(position)
        val type = section.adapter.getItemViewType(position - section.start)
        if (hasConsistItemType) {
            adapterOfType[type] = section.adapter
            return type
        }
        // Each (sub-adapter, view type) pair that is not shared gets the next number, 0, 1, 2 and
        // so on, in the order the pairs are first met, keyed by the sub-adapter object. For
        // example, if A reports 5 and then B reports 5, A's items get 0 and B's get 1. vlayout
        // works differently: it builds the number from the type and the section's index by Cantor
        // pairing, and passes negative types through unchanged. Here, the numbers depend on the
        // order in which positions are asked for.
        val key = section.adapter to type
        return typeOf.getOrPut(key) {
            val global = typeOf.size
            keyOf[global] = key
            global
        }
    }

    override fun getItemId(position: Int): Long {
        val section = sectionAt(position)
        return section.adapter.getItemId(position - section.start)
    }

    @Suppress("UNCHECKED_CAST")
    private fun owner(viewType: Int): Pair<Adapter<RecyclerView.ViewHolder>, Int>? {
        val pair: Pair<Adapter<*>, Int>? = if (hasConsistItemType) {
            adapterOfType[viewType]?.let { it to viewType }
        } else {
            keyOf[viewType]
        }
        return pair?.let { (it.first as Adapter<RecyclerView.ViewHolder>) to it.second }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val (adapter, type) = owner(viewType) ?: throw IllegalStateException("Unknown view type $viewType")
        return adapter.onCreateViewHolder(parent, type)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = sectionAt(position)
        section.adapter.onBindViewHolder(holder, position - section.start)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val section = sectionAt(position)
        section.adapter.onBindViewHolder(holder, position - section.start, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        owner(holder.itemViewType)?.first?.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean =
        owner(holder.itemViewType)?.first?.onFailedToRecycleView(holder) ?: false

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        owner(holder.itemViewType)?.first?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        owner(holder.itemViewType)?.first?.onViewDetachedFromWindow(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedTo = recyclerView
        sections.forEach { it.adapter.onAttachedToRecyclerView(recyclerView) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        attachedTo = null
        sections.forEach { it.adapter.onDetachedFromRecyclerView(recyclerView) }
    }
}
