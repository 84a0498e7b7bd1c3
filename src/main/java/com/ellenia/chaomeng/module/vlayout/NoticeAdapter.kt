package com.ellenia.chaomeng.module.vlayout

import android.view.View

import androidx.databinding.ObservableList

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.notice.ListItem

import io.github.evnevan.android.adapter.AbstractSubAdapter
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.databinding.RecyclerViewChangeAdapter

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows follow list changes through the callback registered in init. The click listener receives
 * the row position and whether the notice was type "1" before the click.
 */
class NoticeAdapter(val list: ObservableList<ListItem>, val onItemClickListener: (Int, Boolean) -> Unit) : AbstractSubAdapter() {

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    init {
        list.addOnListChangedCallback(RecyclerViewChangeAdapter(this))
    }

    override fun getItemCount(): Int = list.size

    override fun getLayoutId(): Int = R.layout.item_layout_notice

    /**
     * Payloads are ignored, so every partial update re-renders the whole row.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        render(holder, position)
    }

    override fun render(holder: RecyclerViewHolder, position: Int) {
        val item = list[position]
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvTime, simpleDateFormat.format(item.createTime))
        holder.setText(R.id.tvContent, item.content)
        // type "1" marks an unread notice
        holder.findViewById<View>(R.id.ivDot).isSelected = "1" == item.type
        holder.findViewById<View>(R.id.tvTitle).isSelected = "1" == item.type
        holder.findViewById<View>(R.id.tvContent).isSelected = "1" == item.type

        // The listener sees the pre-click unread flag. Then type becomes "0" and the row rebinds,
        // clearing the selected state of the dot, title and content. The position is the item's
        // current index in the list, looked up at click time.
        holder.itemView.setOnClickListener {
            val current = list.indexOfFirst { it === item }
            if (current < 0) return@setOnClickListener
            onItemClickListener.invoke(current, "1" == item.type)
            item.type = "0"
            notifyItemChanged(current)
        }
    }
}
