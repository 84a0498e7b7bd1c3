/*
 * Shows a bottom-anchored, screen-wide list of banks. Tapping a row hands the chosen Bank to a
 * caller's callback and closes the dialog, while the cancel text only closes it. The constructor
 * inflates the layout and wires the RecyclerView with its adapter, vertical linear layout and
 * divider lines. setData and onItemClick can then be called in either order.
 */
package com.ellenia.chaomeng.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.model.Bank
import com.zaldelor.architecture.anko.onSingleClick

import org.jetbrains.anko.displayMetrics

class BankDialog(context: Context?) : Dialog(context, R.style.fullscreen_dialog) {
    private var mRecyclerView: RecyclerView? = null
    private var mCancelText: TextView? = null
    private val adapter: BaseQuickAdapter<Bank, BaseViewHolder>

    init {
        // requestFeature has to run before setContentView, which is why it comes first here.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_bank, null)
        mRecyclerView = inflate.findViewById(R.id.ry_bank)
        mCancelText = inflate.findViewById(R.id.text_cancel)
        setContentView(inflate)
        // This must follow setContentView: the view was inflated with no parent, so its
        // layoutParams only exist once it is added as content. With a null context the inflated
        // width stays.
        context?.let { inflate.layoutParams.width = it.displayMetrics.widthPixels }
        adapter = object : BaseQuickAdapter<Bank, BaseViewHolder>(R.layout.layout_bank_item) {
            override fun convert(helper: BaseViewHolder?, item: Bank?) {
                // Each row shows only bankName; a null item leaves the text empty.
                helper?.setText(R.id.text_bank, item?.bankName)
            }

        }

        mRecyclerView?.let {
            it.adapter = this.adapter
        }

        mRecyclerView?.let {
            val linearLayoutManager = LinearLayoutManager(context)
            it.layoutManager = linearLayoutManager
        }

        mRecyclerView?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        mCancelText?.onSingleClick {
            dismiss()
        }
    }

    /**
     * Replaces any earlier listener. The Bank is read from the adapter's current data at the
     * tapped position, and the dialog closes even when the callback is null.
     */
    fun onItemClick(onItemClick: ((Bank) -> Unit)?) {
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                onItemClick?.invoke(this@BankDialog.adapter.getItem(position))
                dismiss()
            }

        }
    }

    fun setData(data: MutableList<Bank>?) {
        // Replaces the whole list rather than appending to it.
        adapter.setNewData(data)
    }

}
