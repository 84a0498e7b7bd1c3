/*
 * Shows a fixed-width confirmation dialog whose optional title, message text and optional cancel
 * button are driven by an arguments bundle built in newInstance. The confirm callback is assigned
 * straight onto the instance, while onViewCreated reads the bundle back to toggle views and adjust
 * the message margins. Confirm dismisses and then runs the callback; cancel only dismisses.
 */
package com.ellenia.chaomeng.widget

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.ellenia.chaomeng.R
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.common.utils.DensityUtil

class ReminderDialog :DialogFragment(){

    companion object{
        const val KEY_SHOWTITLE = "show_title"
        const val KEY_MESSAGE = "key_message"
        /**
         * Overload that always passes cancelable = false, so the cancel button is hidden.
         */
        fun newInstance(showTitle: Boolean? = false, msg: String?, onConfirmClick: (() -> Unit)? = null): ReminderDialog {
            return newInstance(showTitle,msg,false,onConfirmClick)
        }
        fun newInstance(showTitle: Boolean? = false, msg: String?,cancelable:Boolean, onConfirmClick: (() -> Unit)? = null): ReminderDialog {
            val reminderDialog = ReminderDialog()
            val bundle = Bundle()
            // A null showTitle is stored as false, so onViewCreated sees only true or false from a
            // dialog built here.
            bundle.putBoolean(KEY_SHOWTITLE, showTitle?:false)
            bundle.putString(KEY_MESSAGE, msg)
            // Stored under a literal key, not a constant; onViewCreated must read back the same
            // string.
            bundle.putBoolean("cancelable",cancelable)
            reminderDialog.arguments = bundle
            reminderDialog.onConfirmClick = onConfirmClick
            return reminderDialog
        }
    }

    private lateinit var titleText: TextView
    private lateinit var confirmBtn: Button
    private lateinit var msgText:TextView
    var onConfirmClick : (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.run {
            // Sets the window to 300dp wide with wrap-content height; assigning attributes back to
            // the window applies the change.
            dialog!!.window!!.attributes.let {
                it.width = DensityUtil.dip2px(this, 300f)
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog!!.window!!.attributes = it
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reminder, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(R.drawable.shape_transfer_bg)
        titleText = view.findViewById(R.id.text_title)
        confirmBtn = view.findViewById(R.id.btn_confirm)
        msgText = view.findViewById(R.id.text_msg)

        // Throws if the fragment has no arguments, so instances must come from newInstance.
        val cancelable = arguments!!.getBoolean("cancelable",false)
        val cancelView = view.findViewById<View>(R.id.btnCancel)
        if(cancelable){
            cancelView.visibility = View.VISIBLE
        }else{
            cancelView.visibility = View.GONE
        }
        val showTitle = arguments?.getBoolean(KEY_SHOWTITLE)
        val msg = arguments?.getString(KEY_MESSAGE)

        titleText.visibility = if(showTitle == true)View.VISIBLE else View.GONE
        // Only an explicit false moves the message; with no arguments showTitle is null, so the
        // title is hidden but the margins stay as laid out.
        if(showTitle == false){
            msgText.layoutParams = (msgText.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = DensityUtil.dip2px(context!!, 15f)
                bottomMargin = DensityUtil.dip2px(context!!, 35f)
            }
        }
        // An empty or null message leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(msg)){
            msgText.text = msg
        }

        confirmBtn.onSingleClick {
            dismiss()
            onConfirmClick?.invoke()
        }

        cancelView.setOnClickListener {
            dismiss()
        }
    }
}
