/*
 * Drives a phone-change verification screen that collects a phone number, name, ID card and SMS
 * code. Text watchers on the four inputs re-evaluate whether the next button is enabled. Tapping
 * the code button validates the phone, starts a countdown and asks the presenter to send an SMS.
 * Tapping next sends the trimmed fields to the presenter's checkInfo. The presenter reports back
 * through getSmsSuccess, checkSuccess or checkFailed, and a successful check pushes
 * SetNewPhoneFragment with the returned user id.
 */
package com.ellenia.chaomeng.changephone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.changephone.Contact.ChangePhonePresenter
import com.ellenia.chaomeng.changephone.Contact.ChangePhoneView
import com.ellenia.chaomeng.setnewphone.SetNewPhoneFragment
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import kotlinx.android.synthetic.main.fragment_changephone.*
import me.foji.anko.afterTextChanged
import me.foji.anko.isPhoneNumber

@ToolbarSetting(title = "手机更换", titleColor = "#ffffff")
@Deprecated(message = "1.6 will remove")
class ChangePhoneFragment : BaseQuickFragment<ChangePhoneView, ChangePhonePresenter>(),
    ChangePhoneView {
    /**
     * The fragment is its own presenter view, so presenter results arrive at the overrides below.
     */
    override fun createPresenterView() = this

    override fun onInitView() {
        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))
        // Shows the remaining seconds on each countdown tick
        text_getCode.prepare(
            onTick = {
                text_getCode.setTextColor(resources.getColor(R.color.app_color_ccwhite))
                text_getCode.text = "${it}s"
            }
        )

    }

    override fun onInitListener() {
        edit_phone.afterTextChanged { registerEnable() }
        edit_name.afterTextChanged { registerEnable() }
        edit_idcard.afterTextChanged { registerEnable() }
        edit_confirm_pwd.afterTextChanged { registerEnable() }
        text_getCode.onSingleClick {
            // The empty check comes first so a blank field gets its own toast instead of the
            // format error.
            if (edit_phone.text.isNullOrEmpty()) {
                activity?.centerToast("请输入手机号")
                return@onSingleClick
            }
            if (!edit_phone.text.toString().isPhoneNumber()) {
                activity?.centerToast("请输入正确的手机号")
                return@onSingleClick
            }
            // The SMS request is issued from the block given to start, so the countdown begins
            // only after the phone passes both checks.
            text_getCode.start {
                mPresenter?.sendSms(edit_phone.text.toString())
            }
        }
        btn_next.onSingleClick {
            // The confirm-password field is passed as the code argument, and every value is
            // trimmed. Only the next button's enabled state guards this call, so these are not
            // validated here.
            mPresenter?.checkInfo(
                edit_name.text.toString().trim(),
                edit_idcard.text.toString().trim(),
                edit_confirm_pwd.text.toString().trim(),
                edit_phone.text.toString().trim()
            )
        }
    }


    /**
     * Enables next only when phone, name and ID card are all non-empty; the `!!` assumes each text
     * is non-null. For example, with phone and name filled but ID card empty, the button stays
     * disabled.
     */
    private fun registerEnable() {
        btn_next.setEnabled(
            edit_phone.text!!.isNotEmpty()
                    && edit_name.text!!.isNotEmpty()
                    && edit_idcard.text!!.isNotEmpty()
        )
    }

    override fun onBindView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_changephone, container, false);
    }

    override fun getSmsSuccess() {
        activity?.centerToast("短信已发送，请注意查收")
    }

    /**
     * A null id pushes nothing, so the user stays on this screen.
     */
    override fun checkSuccess(data: Int?) {
        data?.let {
            push(SetNewPhoneFragment::class, "userid" to it)
        }
    }

    /**
     * Also receives SMS send errors, because sendSms routes its onError here.
     */
    override fun checkFailed(code: String?, msg: String?) {
        activity?.centerToast(msg)
    }
}
