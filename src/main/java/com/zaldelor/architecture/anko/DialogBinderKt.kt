package com.zaldelor.architecture.anko

import android.content.Context
import com.zaldelor.architecture.ui.widget.Dialog
import com.zaldelor.architecture.ui.widget.LoadingDialog

/**
 * Property delegate for a [Dialog] built on first read from the owner (a Context, an attached
 * Fragment or a Dialog), then configured by [init]:
 *
 *     private val mDialog by bindDialog { positiveButton(false) }
 */
fun <T> bindDialog(init: (Dialog.() -> Unit)? = null): DialogLazyBinder<T> = DialogLazyBinder(init)

/**
 * Builds a [Dialog] on [context], configures it with [init] and shows it at once.
 */
fun bindDialog(context: Context, init: (Dialog.() -> Unit)? = null): Dialog {
    val dialog = Dialog(context)
    init?.invoke(dialog)
    dialog.show()
    return dialog
}

/**
 * Property delegate for a [LoadingDialog] built on first read, like [bindDialog]. [owner] only
 * names the owner's type where it can't be inferred; the dialog is built from whatever object
 * reads the property.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> bindLoadingDialog(owner: T? = null, init: ((LoadingDialog) -> Unit)? = null): LoadingDialogLazyBinder<T> =
        LoadingDialogLazyBinder(init)
