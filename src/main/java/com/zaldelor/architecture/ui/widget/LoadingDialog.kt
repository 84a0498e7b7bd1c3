/*
 * Dialog without a title bar that shows the loading_dialog layout and a message label, which is
 * hidden when the message is empty.
 */
package com.zaldelor.architecture.ui.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView

import com.zaldelor.architecture.R

/**
 * 加载对话框
 */
class LoadingDialog(context: Context): Dialog(context, R.style.DialogStyle) {
    private val messageText: TextView
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loading_dialog)
        messageText = findViewById(R.id.text_message)
    }

    /**
     * 设置消息内容
     */
    fun message(message: CharSequence) {
        messageText.text = message
        // An empty message sets the label to GONE so it takes no space; any other text shows it.
        messageText.visibility = if(TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
    }

    /**
     * 设置消息内容
     */
    fun message(resId: Int) {
        // Resolves the string resource and delegates to the CharSequence overload, so the same
        // visibility rule applies.
        message(context.getString(resId))
    }
}
