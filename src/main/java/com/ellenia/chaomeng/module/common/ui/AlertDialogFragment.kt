/*
 * Shows a centered alert dialog with a title, a message, a confirm button and a close button.
 * newInstance stores the texts in the arguments Bundle and keeps the confirm callback on the
 * instance. initVariables later reads the Bundle to fill the views and wires both buttons, and
 * each button dismisses the dialog.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R

import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px

/**
 * 常规弹窗
 */
internal class AlertDialogFragment : AbstractDialogFragment<ViewDataBinding>() {
    /**
     * Kept only in memory, not in the Bundle, so an instance the system restores from its
     * arguments has it null, and confirm then only dismisses.
     */
    private var onConfirmClickListener: (() -> Unit)? = null
    override fun getResId(): Int = R.layout.dialog_fragment_alert

    override fun initVariables(container: View) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvContent = findViewById<TextView>(R.id.tvContent)
        val btnConfirm = findViewById<Button>(R.id.btnConfirm)
        val btnCancel = findViewById<ImageButton>(R.id.btnCancel)

        // The !! requires arguments to be set, as newInstance does. The fallback texts apply only
        // if a key is absent.
        tvTitle.text = arguments!!.getString("title", "")
        tvContent.text = arguments!!.getString("message", "")
        btnConfirm.text = arguments!!.getString("confirm", "确定")

        btnCancel.setOnClickListener {
            dismiss()
        }

        btnConfirm.setOnClickListener {
            // The callback runs first and then the dialog closes; with a null callback it just
            // closes.
            onConfirmClickListener?.invoke()
            dismiss()
        }
    }

    override fun setWidthAndHeight(): Array<Int> {
        // The width is fixed at 300 dp converted to pixels, and the height fits the content.
        return arrayOf(dp2px(300), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    companion object {

        /**
         * 创建一个弹窗
         *
         * @param title      标题
         * @param message    内容
         * @param confirm    确认按钮
         * @param onConfirmClickListener 点击事件
         *
         * @return AlertDialogFragment
         */
        fun newInstance(
                title: String,
                message: String,
                confirm: String = "确定",
                onConfirmClickListener: (() -> Unit)? = null
        ): AlertDialogFragment {
            val alertDialogFragment = AlertDialogFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("confirm", confirm)
            alertDialogFragment.arguments = bundle
            alertDialogFragment.onConfirmClickListener = onConfirmClickListener

            return alertDialogFragment
        }
    }
}
