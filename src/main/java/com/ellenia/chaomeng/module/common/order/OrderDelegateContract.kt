/*
 * Declares the adapter-style calls an order list delegate must answer: view types, item count,
 * holder creation and binding.
 */
package com.ellenia.chaomeng.module.common.order

import android.view.ViewGroup

import io.github.evnevan.android.adapter.RecyclerViewHolder

interface OrderDelegateContract{

    fun onCreateViewHolder(viewParent: ViewGroup, viewType: Int): RecyclerViewHolder

    fun getItemViewType(position: Int): Int

    fun getItemCount(): Int

    fun onBindViewHolder(holder: RecyclerViewHolder, position: Int)
}
