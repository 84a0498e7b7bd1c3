/*
 * Collects a payment password in a 300dp-wide dialog fragment and passes it to onConfirmClick
 * after two checks. The layout is inflated in onCreateView, the width is set in onActivityCreated,
 * and the button logic is bound in onViewCreated. If onConfirmClick is unset, valid input does
 * nothing, and this code never dismisses the dialog.
 */
package com.ellenia.chaomeng.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.ellenia.chaomeng.R
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.zaldelor.architecture.anko.onSingleClick
import io.github.evnevan.android.utilities.ToastUtil

class SetPaypwdDialog:DialogFragment(){
    private lateinit var nextBtn:Button
    private lateinit var newPwdEdit:EditText
    private lateinit var confirmPwdEdit:EditText
    var onConfirmClick:((String) -> Unit)?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_setpaypwd,container,false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = requireDialog().getWindow()
        val attributes = window.attributes
        // The width is fixed at 300dp converted to pixels, and the height wraps the content.
        attributes.width = DensityUtil.dp2px(300f)
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requireDialog().window.attributes = attributes
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.shape_transfer_bg)
        nextBtn = view.findViewById(R.id.btn_next)
        newPwdEdit = view.findViewById(R.id.edit_newpwd)
        confirmPwdEdit = view.findViewById(R.id.edit_confirmpwd)
        nextBtn.onSingleClick {
            // Only the new password is checked for emptiness; an empty confirmation fails the
            // equality check instead.
            if(TextUtils.isEmpty(newPwdEdit.text.trim())){
                ToastUtil.S("密码不能为空")
                return@onSingleClick
            }
            // Both fields are trimmed before comparing, so "123 " and "123" match, and the trimmed
            // value is what gets passed on.
            val newPwd = newPwdEdit.text.toString().trim()
            val confirmPwd = confirmPwdEdit.text.toString().trim()
            if(newPwd!=confirmPwd){
                ToastUtil.S("两次密码必须保持一致")
                return@onSingleClick
            }
            onConfirmClick?.invoke(newPwdEdit.text.toString().trim())
        }
    }
}
