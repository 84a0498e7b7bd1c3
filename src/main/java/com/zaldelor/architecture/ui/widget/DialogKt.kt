/*
 * Builds a Dialog from a Context or a Fragment, sets its message, then runs the optional init
 * block on it.
 */
@file:JvmName("DialogKt")

package com.zaldelor.architecture.ui.widget

import android.content.Context

import androidx.fragment.app.Fragment

/**
 * Dialog的拓展允许你快速生成一个基础的对话框
 * */
inline fun Context.dialog(message: CharSequence, noinline init: (Dialog.() -> Unit)? = null): Dialog {
  return Dialog(this).apply {
    message(message)
    init?.invoke(this)
  }
}

inline fun Fragment.dialog(message: CharSequence, noinline init: (Dialog.() -> Unit)? = null): Dialog {
  // Throws when the fragment has no activity.
  return activity?.dialog(message, init) ?: throw NullPointerException()
}
