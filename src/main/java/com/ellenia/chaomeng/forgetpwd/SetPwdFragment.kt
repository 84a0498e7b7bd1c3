/*
 * Final step of a forgotten-password flow. The user types a new password twice, and the confirm
 * button is enabled only while both fields hold text. A click validates the input, then passes the
 * value stored under KEY_CODE and the password to the presenter. The presenter reports back
 * through setPwdSuccess or setPwdFailed. Its request start and complete callbacks show and hide a
 * loading indicator.
 */
package com.ellenia.chaomeng.forgetpwd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.expansion.checkLoginPwd
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.model.CommonConstant
import com.zaldelor.common.model.Event
import me.foji.anko.afterTextChanged
import me.foji.smartui.SmartEditText
import org.greenrobot.eventbus.EventBus

class SetPwdFragment : BaseQuickFragment<Contact.SetPwdView, Contact.SetPwdPresenter>(), Contact.SetPwdView {
    override fun onInitViewCompleted() {
        super<Contact.SetPwdView>.onInitViewCompleted()
    }

    override fun onInitViewStarted() {
        super<Contact.SetPwdView>.onInitViewStarted()
    }

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_setpwd, container, false)
    }

    override fun createPresenterView(): Contact.SetPwdView? {
        return this
    }

    override fun onInitView() {
        setStatusBar(resources.getColor(R.color.app_color_pagebg))
    }

    override fun onInitListener() {
        // Both text watchers apply the same rule, so the button reflects both fields whichever one
        // changed; typing into the first while the second is empty keeps it disabled.
        requireView().findViewById<SmartEditText>(R.id.edit_pwd).afterTextChanged {
            requireView().findViewById<Button>(R.id.btn_confirm).isEnabled = requireView().findViewById<SmartEditText>(R.id.edit_pwd).text.isNotEmpty() && requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.isNotEmpty()
        }
        requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).afterTextChanged {
            requireView().findViewById<Button>(R.id.btn_confirm).isEnabled = requireView().findViewById<SmartEditText>(R.id.edit_pwd).text.isNotEmpty() && requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.isNotEmpty()
        }
        requireView().findViewById<Button>(R.id.btn_confirm).onSingleClick {
            // Stays an empty string if the data block does not assign it, and is then sent to the
            // presenter as is.
            var code = ""
            data {
                code = getString(KEY_CODE)
            }
            // Equality is checked before the format rule, so a mismatch shows only the mismatch
            // message; after this, checking one field covers both.
            if (requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.toString() != requireView().findViewById<SmartEditText>(R.id.edit_pwd).text.toString()) {
                activity?.centerToast("两次输入的密码，必须一致")
                return@onSingleClick
            }
            if (!requireView().findViewById<SmartEditText>(R.id.edit_pwd).text.toString().checkLoginPwd()) {
                activity?.centerToast("密码只能是6-13位数字或字母组合")
                return@onSingleClick
            }
            // The confirm field's text is sent; by this point it equals the first field.
            mPresenter?.setNewPwd(code, requireView().findViewById<SmartEditText>(R.id.edit_confirm_pwd).text.toString())
        }
    }

    override fun setPwdSuccess() {
        activity?.centerToast("新密码设置成功，请登录")
        // After this screen is popped, an event with the login code is posted on the default
        // EventBus for any subscriber to handle.
        pop()
        val event = Event<Any>()
        event.code = CommonConstant.Code.CODE_LOGIN
        EventBus.getDefault().post(event)
    }

    override fun setPwdFailed(code: String?, msg: String?) {
        // Only the message is shown; the error code is ignored.
        activity?.centerToast(msg)
    }

    override fun onRequestStarted() {
        super<Contact.SetPwdView>.onRequestStarted()
        // Paired with dismissLoading in onRequestCompleted, so the indicator covers each presenter
        // request.
        showLoading()
    }

    override fun onRequestCompleted() {
        super<Contact.SetPwdView>.onRequestCompleted()
        dismissLoading()
    }

    companion object {
        /**
         * Key under which the confirm click reads the code sent with the new password.
         */
        const val KEY_CODE = "code"
    }
}
