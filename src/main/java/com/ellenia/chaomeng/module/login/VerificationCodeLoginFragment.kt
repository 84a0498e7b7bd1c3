/*
 * Shows the verification-code login form inside a LoginFragment and works on the parent's
 * LoginModel rather than its own. Each keystroke is pushed into the model, and the login button is
 * enabled only while both the phone number and the code are non-empty. Changes to the model's
 * phone number are mirrored back into the phone field, so a number entered elsewhere in the parent
 * appears here. Tapping "get code" only sends the request, and the countdown starts after the
 * model reports verificationOnSuccess.
 */
package com.ellenia.chaomeng.module.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.changephone.ChangePhoneFragment
import com.ellenia.chaomeng.utilities.routeFragmentWrapPage
import com.ellenia.chaomeng.view.widget.CountdownView

import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.FindViewById

import me.foji.smartui.SmartEditText

class VerificationCodeLoginFragment : AbstractFragment<ViewDataBinding>() {
    private val tvPhoneNumberLogin: TextView by FindViewById(R.id.tvPhoneNumberLogin)
    private val phoneInput: SmartEditText by FindViewById(R.id.phoneInput)
    private val verificationInput: SmartEditText by FindViewById(R.id.verificationInput)
    private val tvGetVerificationCode: CountdownView by FindViewById(R.id.tvGetVerificationCode)
    private val btnLogin: Button by FindViewById(R.id.btnLogin)
    private val tvChangePhoneNumber: TextView by FindViewById(R.id.tvChangePhoneNumber)

    /**
     * The cast throws a ClassCastException if this fragment is hosted by anything other than
     * LoginFragment; because the model is shared, the sibling login form sees the same phone
     * number.
     */
    private val model: LoginModel by lazy {
        (parentFragment as LoginFragment).model
    }

    override fun getResId(): Int = R.layout.fragment_verification_code_login

    @SuppressLint("SetTextI18n")
    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        // The height is the screen height minus 200 dp in pixels. For example, a 1920 px screen at
        // density 3 gives 1920 − 600 = 1320 px.
        container.layoutParams.height = resources.displayMetrics.heightPixels - dp2px(200)

        phoneInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                model.phoneNumber.set(s.toString())

                // Both values are read from the model, not the views, so clearing either field
                // disables the button again.
                btnLogin.isEnabled = !model.phoneNumber.get().isNullOrEmpty() && !model.verificationCode.get().isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        verificationInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                model.verificationCode.set(s.toString())

                btnLogin.isEnabled = !model.phoneNumber.get().isNullOrEmpty() && !model.verificationCode.get().isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        model.phoneNumber.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // A null phone number is shown as an empty field.
                val text = model.phoneNumber.get() ?: ""

                // The field is written only when it differs. Otherwise the user's own typing,
                // which has already set the model, would be rewritten, which moves the cursor and
                // re-enters the watcher.
                if (text != phoneInput.text.toString()) {
                    phoneInput.setText(text)
                }
            }

        })

        btnLogin.setOnClickListener {
            model.loginByVerificationCode(requireActivity() as AppCompatActivity)
        }
        tvPhoneNumberLogin.setOnClickListener {
            (parentFragment as LoginFragment).showPhoneNumberLogin()
        }
        // Each tick shows the remaining seconds with an "s" suffix, for example 42 becomes "42s",
        // and switches the text colour.
        tvGetVerificationCode.prepare(onTick = {
            tvGetVerificationCode.setTextColor(resources.getColor(R.color.app_color_ccwhite))
            tvGetVerificationCode.text = "${it}s"
        })
        // A tap only sends the request, so a failed request never starts the countdown.
        tvGetVerificationCode.setOnClickListener {
            model.requestVerificationCode(requireActivity() as AppCompatActivity)
        }

        model.verificationOnSuccess.observe(this, androidx.lifecycle.Observer {
            tvGetVerificationCode.start()
        })

        tvChangePhoneNumber.setOnClickListener {
            routeFragmentWrapPage(ChangePhoneFragment::class.java.name)
        }
    }
}
