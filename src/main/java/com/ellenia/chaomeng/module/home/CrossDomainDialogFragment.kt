/*
 * Shows a centered dialog with one text field and two buttons, and hands the typed text to the
 * callback given to newInstance. initVariables binds the views, wires both buttons to onClick and
 * opens the keyboard after a delay. Each button and a touch outside close the keyboard.
 */
package com.ellenia.chaomeng.module.home

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.utilities.CommonUtil
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px

class CrossDomainDialogFragment : AbstractDialogFragment<ViewDataBinding>(), View.OnClickListener {

    companion object {
        fun newInstance(onPositive: (String) -> Unit): CrossDomainDialogFragment {
            val crossDomainDialogFragment = CrossDomainDialogFragment()
            crossDomainDialogFragment.onPositive = onPositive
            return crossDomainDialogFragment
        }
    }

    private lateinit var etInput: EditText
    private lateinit var tvNegative: View
    private lateinit var tvPositive: View

    private var onPositive: ((String) -> Unit)? = null

    override fun gravity(): Int = Gravity.CENTER

    override fun getResId(): Int = R.layout.dialog_fragment_cross_domain

    override fun onTouchOutside() {
        commonUtil.closeSoftInput(etInput)
    }

    /**
     * Lazy, so requireContext runs only on first use, once the fragment is attached.
     */
    private val commonUtil : CommonUtil by lazy {
        CommonUtil(requireContext())
    }

    /**
     * Width is the screen width minus 30.dp2px() on each side; if that is 90 px on a 1080 px
     * screen, the width is 900 px.
     */
    override fun setWidthAndHeight(): Array<Int>?
            = arrayOf(resources.displayMetrics.widthPixels - 30.dp2px() * 2, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvNegative -> {
                commonUtil.closeSoftInput(etInput)
                dismiss()
            }
            R.id.tvPositive -> {
                // The callback gets the text as typed, even if it is empty; with no callback set,
                // nothing is called.
                onPositive?.invoke(etInput.text.toString())
                commonUtil.closeSoftInput(etInput)
                dismiss()
            }
        }
    }

    override fun initVariables(container: View) {
        etInput = findViewById(R.id.etInput)
        tvNegative = findViewById(R.id.tvNegative)
        tvPositive = findViewById(R.id.tvPositive)

        tvNegative.setOnClickListener(this)
        tvPositive.setOnClickListener(this)

        // Open the keyboard once the dialog has been laid out
        etInput.postDelayed({
            // The isAdded check makes the delayed call do nothing if the fragment was removed
            // within the 500 ms.
            if (isAdded) commonUtil.openSoftInput(etInput)
        }, 500)
    }
}
