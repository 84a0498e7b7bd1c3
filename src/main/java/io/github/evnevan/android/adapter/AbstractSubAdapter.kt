package io.github.evnevan.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper

/**
 * One section of a vlayout list: its items are inflated from [getLayoutId] and filled by [render].
 * Laid out as a plain list unless [onCreateLayoutHelper] says otherwise.
 */
abstract class AbstractSubAdapter : DelegateAdapter.Adapter<RecyclerViewHolder>() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun render(holder: RecyclerViewHolder, position: Int)

    override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        render(holder, position)
    }
}
