/*
 * Runs the first step of a password reset, in which the user enters a phone number, requests an
 * SMS code and submits it. The countdown view gates the SMS request behind two phone checks. The
 * Next button submits the phone and code to the presenter. The presenter's callbacks then run in
 * order: getCodeSuccess asks for the user by phone, and getUser stores the user id and opens
 * SetPwdFragment with the entered code.
 */
package com.ellenia.chaomeng.forgetpwd

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.model.UserInfo
import com.ellenia.chaomeng.view.widget.CountdownView
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.module.CommonModule
import me.foji.anko.afterTextChanged
import me.foji.anko.isPhoneNumber
import me.foji.smartui.SmartEditText

class SendSmsFragment : BaseQuickFragment<Contact.SendSmsView, Contact.SendSmsPresenter>(),
    Contact.SendSmsView {

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? = inflater?.inflate(R.layout.fragment_sendsms, container, false)

    /**
     * The presenter reports back through this fragment, so the callbacks below are the view side
     * of each presenter call.
     */
    override fun createPresenterView(): Contact.SendSmsView = this

    override fun onInitView() {
        setStatusBar(resources.getColor(R.color.app_color_pagebg))
        // Each tick greys the countdown text and shows the number passed in with an "s" suffix, so
        // a tick of 60 displays "60s".
        requireView().findViewById<CountdownView>(R.id.text_getCode).prepare(onTick = {
            requireView().findViewById<CountdownView>(R.id.text_getCode)?.setTextColor(resources.getColor(R.color.app_color_ccwhite))
            requireView().findViewById<CountdownView>(R.id.text_getCode)?.setText("${it}s")
        })
    }

    override fun onInitListener() {
        // The empty check runs before the format check, and either failure shows a toast and
        // returns before the countdown starts, so no SMS is requested.
        requireView().findViewById<CountdownView>(R.id.text_getCode).onSingleClick {
            if (TextUtils.isEmpty(requireView().findViewById<SmartEditText>(R.id.edit_phone).text)) {
                context?.centerToast("手机号不能为空")
                return@onSingleClick
            }
            if (!requireView().findViewById<SmartEditText>(R.id.edit_phone).text.toString().isPhoneNumber()) {
                context?.centerToast("请输入正确的手机号")
                return@onSingleClick
            }
            // The SMS request is passed as the block given to start and reads the phone field when
            // that block runs.
            requireView().findViewById<CountdownView>(R.id.text_getCode).start {
                mPresenter?.sendSms(requireView().findViewById<SmartEditText>(R.id.edit_phone).text.toString())
            }

        }

        // Both listeners compute the same condition, so editing either field updates the button,
        // which is enabled only while both fields are non-empty.
        requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).afterTextChanged {
            requireView().findViewById<Button>(R.id.btn_next).isEnabled = requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.isNotEmpty() && requireView().findViewById<SmartEditText>(R.id.edit_phone).text.isNotEmpty()
        }
        requireView().findViewById<SmartEditText>(R.id.edit_phone).afterTextChanged {
            requireView().findViewById<Button>(R.id.btn_next).isEnabled = requireView().findViewById<SmartEditText>(R.id.edit_phone).text.isNotEmpty() && requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.isNotEmpty()
        }

        requireView().findViewById<Button>(R.id.btn_next).onSingleClick {
            // Debug builds skip the empty-code check
            if (!CommonModule.Debug()) {
                // In release builds, this only checks that the code is non-empty. The server checks
                // that it is right before the user is looked up.
                if (requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.isNullOrEmpty()) {
                    context?.centerToast("请检查验证码是否正确")
                    return@onSingleClick
                }
            }

            // Only this call starts the getCode, getCodeSuccess, getUserId, getUser chain.
            mPresenter?.getCode(requireView().findViewById<SmartEditText>(R.id.edit_phone).text.toString(), requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.toString())
        }
    }

    /**
     * The elvis makes the expression body yield Unit when the fragment has no activity.
     */
    override fun sendSmsSuccess() = activity?.centerToast("验证码已发送，请稍候") ?: Unit

    /**
     * The code argument is ignored, and the phone is read again from the field.
     */
    override fun getCodeSuccess(code: String) {
        mPresenter?.getUserId(requireView().findViewById<SmartEditText>(R.id.edit_phone).text.toString())
    }

    override fun getUser(userInfo: UserInfo?) {
        if (userInfo != null) {
            // The user id is cached under the key "userid" before the next fragment is pushed, and
            // the code field's text is passed to it as "code".
            SecondLevelCache.get().put("userid", userInfo.userId)
            push(SetPwdFragment::class, "code" to requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.toString())
        } else {
            activity?.centerToast("未查到相关用户信息")
        }
    }

    /**
     * Only the message is shown, and the error code is not used.
     */
    override fun sendSmsFailed(code: String?, msg: String?) {
        activity?.centerToast(msg)
    }
}
