/*
 * Shows a bottom-anchored single-wheel dialog that lists the given strings and, on confirm, passes
 * the selected string and its index to an optional callback. newInstance puts the list and size
 * into the arguments bundle and sets the callback on the instance. initVariables reads them back,
 * fills the wheel and wires the confirm and cancel buttons.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.aigestudio.wheelpicker.WheelPicker
import com.ellenia.chaomeng.R
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import java.util.ArrayList

class ChoiceDialogFragment : AbstractDialogFragment<ViewDataBinding>(),
    WheelPicker.OnItemSelectedListener {

    companion object {
        @JvmStatic
        fun newInstance(
            choices: ArrayList<String>,
            listener: ((choice: String, position: Int?) -> Unit)? = null,
            width: Int = WindowManager.LayoutParams.MATCH_PARENT,
            height: Int = dp2px(300)
        ): ChoiceDialogFragment {
            val bundle = Bundle()
            val fragment = ChoiceDialogFragment()
            bundle.putStringArrayList("choices", choices)
            bundle.putInt("width", width)
            bundle.putInt("height", height)
            fragment.onChoiceChooseListener = listener
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Public, so it can also be replaced after newInstance; the position parameter is nullable in
     * the type, but confirm always passes a non-null index.
     */
    var onChoiceChooseListener: ((choice: String, position: Int?) -> Unit)? = null

    @LayoutRes
    override fun getResId() = R.layout.dialog_fragment_choice

    override fun initVariables(container: View) {
        // Throws if the fragment was not built through newInstance, because both the bundle and
        // the list are required here.
        val choices = this.arguments!!.getStringArrayList("choices")!!

        val pickerView = findViewById<WheelPicker>(R.id.pickerView)
        pickerView.data = choices
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // The string and the index both come from the same currentItemPosition, so they always
            // match; with choices ["A", "B"] and the wheel on B, the callback receives ("B", 1).
            onChoiceChooseListener?.invoke(choices[pickerView.currentItemPosition], pickerView.currentItemPosition)
            dismiss()
        }
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        pickerView.onItemSelectedListener = this
    }

    override fun setWidthAndHeight(): Array<Int> {
        val width = arguments!!.getInt("width")
        val height = arguments!!.getInt("height")
        return arrayOf(width, height)
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {

    }

}
