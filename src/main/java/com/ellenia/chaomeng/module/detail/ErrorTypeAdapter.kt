/*
 * Lists error-type choices in a popup as centred text rows. Each row shows one map entry's text
 * and hands the key and text to ErrorTypeClickListener, which closes the popup and runs an action
 * on the activity.
 */
package com.ellenia.chaomeng.module.detail

import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ellenia.chaomeng.R

import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.ext.dp2px

/**
 * The keys of errorTypeList choose the action in ErrorTypeClickListener, and its values are the
 * visible labels. That listener dismisses popupWindow.
 */
internal class ErrorTypeAdapter(
    val activity: OrderDetailActivity,
    val errorTypeList: Map<Int, String>,
    val popupWindow: PopupWindow
) : RecyclerView.Adapter<RecyclerViewHolder>() {
    override fun onCreateViewHolder(viewParent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(TextView(viewParent.context).apply {
            // Each row spans the parent's width at a fixed height of 46 dp.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                46.dp2px()
            )
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(activity.applicationContext, R.color.ui_undefined_color_333333))
            textSize = 14f
        })
    }

    override fun getItemCount(): Int {
        return errorTypeList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val tvContent = holder.itemView as TextView
        // Rows follow the map's iteration order. The map is turned into a list on each bind to
        // reach the entry at this position.
        val reportItem = errorTypeList.toList()[position]
        tvContent.text = reportItem.second
        tvContent.setOnClickListener(ErrorTypeClickListener(this, reportItem))
    }

}
