/*
 * Shows a centred two-button confirmation dialog whose texts come from the arguments Bundle and
 * whose click callbacks are held in fields of the instance. newInstance fills both the fields and
 * the Bundle. When the base class calls initVariables, it reads the Bundle back and binds the
 * labels and listeners to the views of the inflated layout.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import io.github.evnevan.android.core.AbstractDialogFragment
import kotlin.jvm.JvmStatic

open class IOSStyleDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

    /**
     * Called with this dialog and the tapped view. When it is null, a positive tap does nothing,
     * and nothing here dismisses the dialog on a positive tap.
     */
    protected var onPositiveClickListener: ((AbstractDialogFragment<ViewDataBinding>, View) -> Unit)? =
            null
    /**
     * Set by newInstance or by a subclass. It decides whether a negative tap calls back or
     * dismisses.
     */
    protected var onNegativeClickListener: ((AbstractDialogFragment<ViewDataBinding>, View) -> Unit)? =
            null

    override fun getResId(): Int = R.layout.dialog_fragment_ios_style


    override fun initVariables(container: View) {
        // The !! means the fragment must be given arguments, as newInstance does, or this throws.
        // The key strings must match those newInstance writes.
        val title = arguments!!.getString("title")
        val content = arguments!!.getString("content")
        val positiveContent = arguments!!.getString("positiveContent")
        val negativeContent = arguments!!.getString("negativeContent")

        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvPositive).apply {
            text = positiveContent

            setOnClickListener {
                onPositiveClickListener?.invoke(this@IOSStyleDialogFragment, it)
            }
        }
        findViewById<TextView>(R.id.tvNegative).apply {
            text = negativeContent

            setOnClickListener {
                // Without a negative listener the button simply closes the dialog
                if (onNegativeClickListener != null) {
                    // When a listener is set, the dialog stays open unless the listener dismisses
                    // it.
                    onNegativeClickListener?.invoke(this@IOSStyleDialogFragment, it)
                } else {
                    dismiss()
                }
            }
        }
    }

    override fun setWidthAndHeight(): Array<Int> {
        // Width is 80% of the screen, truncated: a 1080 px wide display gives 864 px. Height wraps
        // the content.
        return arrayOf((resources.displayMetrics.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    companion object {

        @JvmStatic
        fun newInstance(title: String, content: String, positiveContent: String, negativeContent: String? = "否", onPositiveClickListener: ((AbstractDialogFragment<ViewDataBinding>, View) -> Unit)? = null, onNegativeClickListener: ((AbstractDialogFragment<ViewDataBinding>, View) -> Unit)? = null): IOSStyleDialogFragment {
            return IOSStyleDialogFragment().apply {
                this.onPositiveClickListener = onPositiveClickListener
                this.onNegativeClickListener = onNegativeClickListener

                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putString("content", content)
                bundle.putString("positiveContent", positiveContent)
                bundle.putString("negativeContent", negativeContent)

                arguments = bundle
            }
        }
    }
}
