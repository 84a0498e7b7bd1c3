/*
 * Shows a dialog for transferring an order with title, tips, cancel and confirm texts that callers
 * fill through the public fields. Each button dismisses the dialog before running its callback,
 * and init installs empty callbacks so both buttons dismiss even when none is set.
 */
package com.ellenia.chaomeng.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ellenia.chaomeng.R
import com.zaldelor.architecture.anko.onSingleClick

class TransferOrderDialog(context:Context):Dialog(context){
    var mTitleText:TextView
    var mTipsText:TextView
    var mCancelText:TextView
    var mConfirmText:TextView
    var mLineView:View
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_order,null)
        mTitleText = view.findViewById<TextView>(R.id.text_title)
        mTipsText = view.findViewById<TextView>(R.id.text_tips)
        mCancelText = view.findViewById<TextView>(R.id.text_cancel)
        mConfirmText = view.findViewById<TextView>(R.id.text_confirm)
        mLineView= view.findViewById<View>(R.id.view)
        setContentView(view)
        setOnCancelClick {

        }
        setOnConfirmClick {

        }
    }

     /**
      * This also makes the cancel text and its separator line visible, so calling it shows the
      * cancel button again.
      */
     fun setOnCancelClick(click:((View) -> Unit)?){
        mLineView.visibility = View.VISIBLE
        mCancelText.visibility = View.VISIBLE
        mCancelText.onSingleClick {
            dismiss()
            click?.invoke(it)
        }
    }
     fun setOnConfirmClick(click:((View) -> Unit)?){
        mConfirmText.onSingleClick {
            dismiss()
            click?.invoke(it)
        }
    }
}
