/*
 * Signs in with a phone number and password, writing both inputs into the model owned by the
 * parent LoginFragment, so the parent must be a LoginFragment or the cast fails when the model is
 * first read. Each text watcher copies its field into the model and then recomputes whether login
 * is allowed. Model changes to the phone number flow back into the phone field. The password has
 * no such return path.
 */
package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.dp2px
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.changephone.ChangePhoneFragment
import com.ellenia.chaomeng.forgetpwd.SendSmsFragment
import com.ellenia.chaomeng.utilities.routeFragmentWrapPage
import me.foji.smartui.SmartEditText

class PhoneNumberLoginFragment : AbstractFragment<ViewDataBinding>() {

  private val phoneInput by FindViewById<SmartEditText>(R.id.phoneInput)
  private val passwordInput by FindViewById<SmartEditText>(R.id.passwordInput)
  private val btnLogin by FindViewById<Button>(R.id.btnLogin)
  private val tvForgetPassword by FindViewById<TextView>(R.id.tvForgetPassword)
  private val tvVerificationCodeLabel by FindViewById<TextView>(R.id.tvVerificationCodeTitle)
  private val tvChangePhoneNumber by FindViewById<TextView>(R.id.tvChangePhoneNumber)

  // Shared with the parent login fragment
  private val model by lazy {
    (parentFragment as LoginFragment).model
  }

  override fun getResId(): Int = R.layout.fragment_phone_number_login

  override fun initVariables(container: View, savedInstanceState: Bundle?) {
    val params = container.layoutParams
    // Sizes the container to the screen height minus dp2px(200), e.g. 1920 px minus the converted
    // margin.
    params.height = resources.displayMetrics.heightPixels - dp2px(200)

    phoneInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
        model.phoneNumber.set(s.toString())
        // Login stays disabled until both phone and password are non-empty; clearing either field
        // disables it again.
        btnLogin.isEnabled = !model.phoneNumber.get().isNullOrEmpty() && !model.password.get().isNullOrEmpty()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    // Keeps the phone field in step when the phone number is changed elsewhere, for example by the
    // parent fragment.
    model.phoneNumber.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        val value = model.phoneNumber.get() ?: ""
        // The comparison stops a loop: setText fires afterTextChanged, which sets the model again
        // with the same text, and this check then skips another setText.
        if (value != phoneInput.text.toString()) {
          phoneInput.setText(value)
        }
      }
    })

    passwordInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
        model.password.set(s.toString())
        btnLogin.isEnabled = !model.phoneNumber.get().isNullOrEmpty() && !model.password.get().isNullOrEmpty()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    btnLogin.setOnClickListener {
      // Login is run by the shared model; this fragment only supplies the host activity.
      model.loginByPhoneNumber(requireActivity() as AppCompatActivity)
    }

    // Switching to code login is handled by the parent fragment, not by a transaction here.
    tvVerificationCodeLabel.setOnClickListener {
      (parentFragment as LoginFragment).showVerificationCodeLogin()
    }

    tvChangePhoneNumber.setOnClickListener {
      routeFragmentWrapPage(ChangePhoneFragment::class.java.name)
    }

    tvForgetPassword.setOnClickListener {
      routeFragmentWrapPage(SendSmsFragment::class.java.name)
    }
  }
}
