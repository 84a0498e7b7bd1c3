/*
 * Shows a non-cancelable centred dialog that asks for an SMS verification code for the phone
 * number stored under "login_phone" in SecondLevelCache. initVariables binds the views, masks the
 * phone for display, wires the countdown send-code link to the sendSms API and validates the
 * entered code. A valid code goes to the caller through onNextClick. The close icon and dismiss()
 * hide the keyboard or reset the countdown.
 */
package com.ellenia.chaomeng.view

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.view.widget.CountdownView
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.common.http.RetrofitFacatory
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.utilities.ToastUtil

class VerificationDialog : AbstractDialogFragment<ViewDataBinding>() {

    /**
     * Together with setCancelable(false) in onCreateDialog, this keeps back presses and outside
     * taps from closing the dialog, so only the close icon or the caller can dismiss it.
     */
    override fun isCancelable(): Boolean {
        return false
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        this.setCancelable(false)
        return dialog
    }


    override fun gravity(): Int = Gravity.CENTER

    override fun getResId(): Int = R.layout.dialog_verification

    private lateinit var nextBtn: Button

    private lateinit var codeEdit: EditText

    private lateinit var phoneText: TextView

    /**
     * Nullable because the lookup is cast to CountdownView?, so every later use goes through ?.
     */
    private var getCodeText: CountdownView? = null

    private var phone: String? = null

    /**
     * The dialog does not dismiss itself after invoking this, so the caller decides when to close
     * it.
     */
    var onNextClick: ((phone: String?, code: String) -> Unit)? = null

    val commonUtil: CommonUtil by lazy {
        CommonUtil(requireContext())
    }

    override fun initVariables(container: View) {
        this.nextBtn = container.findViewById(R.id.btn_next) as Button
        this.codeEdit = container.findViewById(R.id.edit_code) as EditText
        this.phoneText = container.findViewById(R.id.text_phone) as TextView
        this.getCodeText = container.findViewById(R.id.text_getCode) as CountdownView?
        val closeImage = container.findViewById(R.id.ivClose) as View

        //设置获取到的电话号
        this.phone = SecondLevelCache.get().get<String>("login_phone")
        // Shows only the first three and last four digits, e.g. "12345678901" becomes
        // "123****8901".
        this.phone?.let {
            this.phoneText.text = "绑定手机：${it.substring(0, 3)}****${it.substring(it.length - 4)}"
        }

        getCodeText?.apply {
            // On each tick the view is looked up again and its text set to the remaining count
            // plus "s", e.g. "42s".
            prepare(onTick = {
                this@VerificationDialog.view!!.findViewById<CountdownView>(R.id.text_getCode)
                        .setTextColor(this@VerificationDialog.resources.getColor(R.color.app_color_ccwhite))
                this@VerificationDialog.view!!.findViewById<CountdownView>(R.id.text_getCode).text = "${it}s"
            })
        }

        getCodeText?.onSingleClick {
            // The SMS request is sent from the block handed to start, with the cached phone and a
            // fixed argument of 3.
            getCodeText?.start {
                RetrofitFacatory.create().create(ApiService::class.java).sendSms(this.phone, 3)
                        .executor()
                        .onSuccess { _, _ ->
                            ToastUtil.S("验证码已发送，请注意查收")
                        }.onError { _, _, _, error ->
                            ToastUtil.S(error.toString())
                        }
                        .doIt()
            }
        }


        closeImage.setOnClickListener {
            commonUtil.closeSoftInput(codeEdit)
            dismiss()
        }

        nextBtn.onSingleClick {
            val code = codeEdit.text

            // Trimming first means a whitespace-only entry is rejected like an empty one.
            if (TextUtils.isEmpty(code.trim())) {
                ToastUtil.S("验证码不能为空")
            } else {
                commonUtil.closeSoftInput(codeEdit)
                this.onNextClick?.invoke(this.phone, codeEdit.text.toString().trim())
            }
        }

        // The keyboard request is posted with a 300 ms delay instead of being made during view
        // setup.
        container.postDelayed({
            commonUtil.openSoftInput(codeEdit)
        }, 300)
    }

    /**
     * Width is 300 dp converted to pixels; height wraps the content.
     */
    override fun setWidthAndHeight(): Array<Int> = arrayOf(dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun dismiss() {
        super.dismiss()
        // Resetting after dismissal means the countdown does not carry over to the next time the
        // dialog is shown.
        getCodeText?.reset()
    }
}
