package com.ellenia.chaomeng.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Keyboard and clipboard helpers. Only the application context is kept, so an instance may
 * outlive the screen that created it.
 */
class CommonUtil(context: Context) {

    private val context: Context = context.applicationContext

    private val inputMethodManager: InputMethodManager
        get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Hides the soft keyboard attached to [view]'s window and drops the view's focus.
     */
    fun closeSoftInput(view: View) {
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    /**
     * Focuses [view] and shows the soft keyboard for it.
     */
    fun openSoftInput(view: View) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Replaces the clipboard's primary clip with [text] under [label].
     */
    fun copyTextToClipboard(label: String, text: CharSequence) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
