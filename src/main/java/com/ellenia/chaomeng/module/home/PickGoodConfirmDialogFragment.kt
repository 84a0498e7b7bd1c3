/*
 * Shows a centered dialog for entering a 4-character pickup code. Input goes into an EditText, and
 * four TextViews mirror one character each. Tapping the input area or resuming the dialog focuses
 * the field and opens the soft keyboard. Once the text reaches 4 characters, a delayed runnable
 * hands it to onPositive, closes the keyboard and dismisses. onPositive lives only in the field
 * set by newInstance, not in the arguments bundle.
 */
package com.ellenia.chaomeng.module.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.utilities.CommonUtil
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px

class PickGoodConfirmDialogFragment : AbstractDialogFragment<ViewDataBinding>() {
    companion object {
        /**
         * orderId and orderNo go into the arguments Bundle, while the callback is assigned
         * directly to the instance.
         */
        fun newInstance(orderId: String, orderNo: String, onPositive: (each: String) -> Unit): PickGoodConfirmDialogFragment {
            return PickGoodConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("orderId", orderId)
                    putString("orderNo", orderNo)
                }
                this.onPositive = onPositive
            }
        }
    }
    
    private val resId: Int = R.layout.dialog_fragment_pick_good_confirm

    private lateinit var etInput: EditText

    private var onPositive: ((code: String) -> Unit)? = null

    /**
     * Holds the queued submit so that a later edit can remove it from the EditText's message queue
     * before it runs.
     */
    private var pendingSubmit: Runnable? = null

    /**
     * This is lazy because requireContext only works once the fragment is attached.
     */
    private val commonUtil by lazy {
        CommonUtil(requireContext())
    }

    override fun getResId(): Int {
        return resId
    }

    override fun initVariables(container: View) {
        etInput = findViewById(R.id.etInput)
        // List order decides which character each view shows: index i displays character i of the
        // input.
        val textList: ArrayList<TextView> = arrayListOf(
                findViewById(R.id.textView1),
                findViewById(R.id.textView2),
                findViewById(R.id.textView3),
                findViewById(R.id.textView4)
        )
        findViewById<View>(R.id.inputLayout).setOnClickListener {
            etInput.isFocusable = true
            etInput.isFocusableInTouchMode = true
            etInput.requestFocus()
            commonUtil.openSoftInput(etInput)
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                val chars = text.toCharArray()
                // For example, "ab" puts "a" and "b" in the first two views and clears the last
                // two. Text longer than four characters shows only its first four.
                textList.forEachIndexed { i, textView ->
                    if (i <= chars.size - 1) {
                        textView.text = chars[i].toString()
                    } else {
                        textView.text = ""
                    }
                }

                // The callback fires only when the text reaches exactly 4 characters. After the
                // 300 ms delay it passes the 4 characters typed; any edit made during the delay
                // cancels the pending callback.
                pendingSubmit?.let { etInput.removeCallbacks(it) }
                pendingSubmit = null
                if (text.length == 4) {
                    val submit = Runnable {
                        // Cleared first so that a finished submit is never removed again by a
                        // later text change.
                        pendingSubmit = null
                        onPositive?.invoke(text)
                        commonUtil.closeSoftInput(etInput)
                        dismiss()
                    }
                    pendingSubmit = submit
                    etInput.postDelayed(submit, 300L)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onTouchOutside() {
         commonUtil.closeSoftInput(etInput)
    }

    override fun gravity(): Int = Gravity.CENTER

    /**
     * Width is the screen width minus 30dp on each side, for example 1080 - 180 = 900 px on a 1080
     * px screen at 3 px per dp. Height wraps the content.
     */
    override fun setWidthAndHeight(): Array<Int?> = arrayOf(resources.displayMetrics.widthPixels - (30.dp2px() * 2), WindowManager.LayoutParams.WRAP_CONTENT)

    override fun onResume() {
        super.onResume()
        // The 100 ms delay pushes the focus request and keyboard opening past the resume pass. It
        // runs on every resume, not only the first.
        etInput.postDelayed({
            etInput.isFocusable = true
            etInput.isFocusableInTouchMode = true
            etInput.requestFocus()
            commonUtil.openSoftInput(etInput)
        }, 100L)
    }
}
