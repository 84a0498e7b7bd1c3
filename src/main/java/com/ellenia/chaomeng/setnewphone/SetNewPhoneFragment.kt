/*
 * Screen where the user enters a new phone number, an SMS code and a password, and it serves as
 * its own presenter view. onInitView reads the user id from "userid" and sets up the countdown on
 * text_getCode. The get-code button checks the number first and then starts the countdown with an
 * sendSms request. The next button is enabled only while all three fields hold text, and it sends
 * their trimmed values to setNewPhone. On success the host activity is finished, and on failure
 * the server message is shown as a toast.
 */
package com.ellenia.chaomeng.setnewphone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellenia.chaomeng.R
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import kotlinx.android.synthetic.main.fragment_setnewphone.*
import me.foji.anko.afterTextChanged
import me.foji.anko.isPhoneNumber

/**
 * 设置新手机号
 */
@ToolbarSetting(title = "手机更换", titleColor = "#ffffff")
class SetNewPhoneFragment : BaseQuickFragment<Contact.SetNewPhoneView, Contact.SetNewPhonePresenter>(),
        Contact.SetNewPhoneView {

    /**
     * Set in onInitView and passed as it is to setNewPhone.
     */
    private var userId: Int? = null

    override fun createPresenterView(): Contact.SetNewPhoneView? {
        return this
    }

    override fun onInitView() {
        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))
        data { userId = getInt("userid") }
        // The tick callback gets the remaining seconds, so a value of 59 shows as "59s" in the
        // lighter colour.
        text_getCode.prepare(null, null, { seconds ->
            text_getCode.setTextColor(resources.getColor(R.color.app_color_ccwhite))
            text_getCode.text = "${seconds}s"
        })

    }

    override fun onInitListener() {
        edit_phone.afterTextChanged { registerEnable() }
        edit_code.afterTextChanged { registerEnable() }
        edit_pwd.afterTextChanged { registerEnable() }
        text_getCode.onSingleClick {
            // The empty check runs before the format check, and a failure in either one shows a
            // toast and returns before start, so no SMS is requested.
            if (edit_phone.text.isNullOrEmpty()) { activity?.centerToast("请输入手机号");return@onSingleClick }
            if (!edit_phone.text.toString().isPhoneNumber()) { activity?.centerToast("请输入正确的手机号");return@onSingleClick }

            text_getCode.start { mPresenter?.sendSms(edit_phone.text.toString()) }
        }
        btn_next.onSingleClick {
            // These values are trimmed before they are sent, but registerEnable tests the
            // untrimmed text.
            val phone=edit_phone.text.toString().trim()
            val code=edit_code.text.toString().trim()
            val pwd=edit_pwd.text.toString().trim()
            mPresenter?.setNewPhone(userId,phone,code,pwd)
        }
    }

    /**
     * 注册按钮是否能点击
     */
    private fun registerEnable(){
        // This runs after every edit to any of the three fields, so the button follows the latest
        // text, for example turning off again when the code is cleared.
        btn_next.isEnabled=edit_phone.text!!.isNotEmpty()&&edit_code.text!!.isNotEmpty()&&edit_pwd.text!!.isNotEmpty()
    }

    override fun onBindView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_setnewphone, container, false)
    }


    override fun getSmsSuccess() {
        activity?.centerToast("短信已发送，请注意查收")
    }

    /**
     * This closes the whole host activity, not only this fragment.
     */
    override fun setNewPhoneSuccess() { requireActivity().finish() }

    override fun requestFailed(code: String?, msg: String?) {
        // Only the message is shown, and the code is not used here.
        activity?.centerToast(msg)
    }
}
