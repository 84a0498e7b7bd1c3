package com.zaldelor.architecture.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.zaldelor.architecture.R
import org.jetbrains.anko.dip

/**
 * 提示对话框: a message above a row of up to two buttons (negative on the left, positive on the
 * right). A button with an action runs only that action, so the action decides whether to
 * dismiss; a button without one dismisses the dialog. Both buttons are shown until hidden.
 */
class Dialog(context: Context) : android.app.Dialog(context) {

    private val mMessageView: TextView
    private val mButtonDivider: View
    private val mButtonBar: LinearLayout
    private val mNegativeButton: TextView
    private val mButtonsDivider: View
    private val mPositiveButton: TextView

    private var mNegativeAction: (() -> Unit)? = null
    private var mPositiveAction: (() -> Unit)? = null

    init {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mMessageView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2)
            minHeight = context.dip(80)
            gravity = Gravity.CENTER
            setPadding(context.dip(20), context.dip(20), context.dip(20), context.dip(20))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(Color.parseColor("#333333"))
        }

        mButtonDivider = divider(LinearLayout.LayoutParams(-1, 1))
        mNegativeButton = button(Color.parseColor("#666666")) { mNegativeAction }
        mButtonsDivider = divider(LinearLayout.LayoutParams(1, -1))
        mPositiveButton = button(Color.parseColor("#1F7AE0")) { mPositiveAction }

        mButtonBar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(-1, context.dip(48))
            addView(mNegativeButton)
            addView(mButtonsDivider)
            addView(mPositiveButton)
        }

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = context.dip(8).toFloat()
            }
            addView(mMessageView)
            addView(mButtonDivider)
            addView(mButtonBar)
        }

        setContentView(root)
        // The rounded background is drawn by the content, so the window's own is cleared.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        negativeButton()
        positiveButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 80% of the screen width; the height follows the message.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 设置消息内容
     */
    fun message(text: CharSequence) {
        mMessageView.text = text
    }

    /**
     * 配置确定按钮: [show] false hides it; [action] replaces the click behaviour.
     */
    fun positiveButton(show: Boolean = true, text: String = context.getString(R.string.sure),
                       action: (() -> Unit)? = null) {
        mPositiveButton.text = text
        mPositiveButton.visibility = if (show) View.VISIBLE else View.GONE
        mPositiveAction = action
        updateButtonBar()
    }

    /**
     * 配置取消按钮: [show] false hides it; [action] replaces the click behaviour.
     */
    fun negativeButton(show: Boolean = true, text: String = context.getString(R.string.cancel),
                       action: (() -> Unit)? = null) {
        mNegativeButton.text = text
        mNegativeButton.visibility = if (show) View.VISIBLE else View.GONE
        mNegativeAction = action
        updateButtonBar()
    }

    /**
     * The bar disappears with both buttons, and the line between them shows only when both do.
     */
    private fun updateButtonBar() {
        val negativeShown = mNegativeButton.visibility == View.VISIBLE
        val positiveShown = mPositiveButton.visibility == View.VISIBLE

        mButtonsDivider.visibility = if (negativeShown && positiveShown) View.VISIBLE else View.GONE
        val barVisibility = if (negativeShown || positiveShown) View.VISIBLE else View.GONE
        mButtonBar.visibility = barVisibility
        mButtonDivider.visibility = barVisibility
    }

    private fun divider(params: LinearLayout.LayoutParams): View = View(context).apply {
        layoutParams = params
        setBackgroundColor(Color.parseColor("#E5E5E5"))
    }

    /**
     * The action is looked up at click time, so later positiveButton/negativeButton calls apply.
     */
    private fun button(textColor: Int, action: () -> (() -> Unit)?): TextView = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(0, -1, 1f)
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(textColor)
        isClickable = true
        setOnClickListener {
            val onClick = action()
            if (onClick != null) onClick() else dismiss()
        }
    }
}
