@file:JvmName("LoadingDialogKt")

package com.zaldelor.architecture.ui.widget

import android.app.Fragment
import android.content.Context

/**
 * 创建加载对话框
 *
 * @param message 消息
 * @param init 对话框初始化函数
 */
fun Context.loadingDialog(message: CharSequence? = null, init: ((LoadingDialog)->Unit)? = null): LoadingDialog {
    val dialog = LoadingDialog(this)

    // A null message leaves the layout's own text untouched; an empty one hides it.
    message?.let { dialog.message(it) }

    // Runs after the message is set, so init can override it. The dialog is returned without being
    // shown.
    init?.let { it(dialog) }

    return dialog
}

/**
 * 创建加载对话框
 *
 * @param message 消息
 * @param init 对话框初始化函数
 */
fun Fragment.loadingDialog(message: CharSequence? = null, init: ((LoadingDialog)->Unit)? = null): LoadingDialog = activity.loadingDialog(message, init)
