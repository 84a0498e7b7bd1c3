/*
 * A generic confirm/cancel dialog whose title, message, button and divider views are exposed for
 * callers to fill in. Init installs no-op handlers on both buttons, so either button closes the
 * dialog even if the caller sets nothing. Later calls to setOnCancelClick or setOnConfirmClick
 * replace that handler and optionally the label.
 */
package com.ellenia.chaomeng.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ellenia.chaomeng.R
import com.zaldelor.architecture.anko.onSingleClick

class CommonDialog(context: Context) : Dialog(context) {

    val confirmText: TextView
    val cancelText: TextView
    val titleText: TextView
    val msgText: TextView
    val lineView: View

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null)
        this.confirmText = view.findViewById(R.id.text_confirm)
        this.cancelText = view.findViewById(R.id.text_cancel)
        this.titleText = view.findViewById(R.id.text_title)
        this.msgText = view.findViewById(R.id.text_msg)
        this.lineView = view.findViewById(R.id.view)
        setContentView(view)
        setOnCancelClick(click = {})
        setOnConfirmClick(click = {})
    }



    /**
     * A null or empty text keeps the current label. The call also makes the cancel button and
     * divider visible again, undoing any hiding done on them. The dialog is dismissed before the
     * callback runs.
     */
    fun setOnCancelClick(text: String? = null, click: ((View) -> Unit)?) {
        if (!TextUtils.isEmpty(text)) {
            cancelText.text = text
        }
        lineView.visibility = View.VISIBLE
        cancelText.visibility = View.VISIBLE
        cancelText.onSingleClick {
            dismiss()
            click?.invoke(it)
        }
    }

    /**
     * Works the same way as the cancel setter, but leaves visibility alone.
     */
    fun setOnConfirmClick(text: String? = null, click: ((View) -> Unit)?){
        if (!TextUtils.isEmpty(text)) {
            confirmText.text = text
        }
        confirmText.onSingleClick {
            dismiss()
            click?.invoke(it)
        }
    }


}
