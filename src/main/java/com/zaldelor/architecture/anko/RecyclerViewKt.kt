/*
 * RecyclerView helpers that test for the vertical scroll ends and set a vertical
 * LinearLayoutManager.
 */
package com.zaldelor.architecture.anko

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Direction 1 means downward. The result is also true when the list cannot scroll at all.
 */
fun RecyclerView.isSlideToBottom(): Boolean = !canScrollVertically(1)

fun RecyclerView.isSlideToTop(): Boolean = !canScrollVertically(-1)

fun RecyclerView.useDefaultLayoutManager() {
    layoutManager = LinearLayoutManager(context)
}
