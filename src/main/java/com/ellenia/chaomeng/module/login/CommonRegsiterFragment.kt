/*
 * Runs the first step of a common registration form: a name and phone passed in as arguments are
 * shown read-only, while the ID card, password and code fields are typed in. Each field's text is
 * copied into a RegisterModel through EditTextWatcher, and every edit recomputes whether the next
 * button is enabled. The get-code view asks the model for a verification code and counts down once
 * that request succeeds. The next button asks the model to check the form, and a successful check
 * routes to RegisterWorkExperienceActivity with the model's bundle, while a registration-success
 * broadcast finishes the host activity.
 */
package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.view.widget.CountdownView
import com.ellenia.chaomeng.view.widget.EditView

import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.reactivex.functions.Consumer

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class CommonRegsiterFragment : AbstractFragment<ViewDataBinding>() {
  companion object {
    /**
     * The keys stored here are the same ones initVariables reads back, so renaming one side breaks
     * the prefill.
     */
    fun newArgsInstance(userName: String, userPhone: String): CommonRegsiterFragment {
      var args = Bundle()
      args.putString("userName", userName)
      args.putString("userPhone", userPhone)

      var fragment = CommonRegsiterFragment()
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Created on first access and scoped to this fragment, so every listener below shares one model
   * instance.
   */
  val model by lazy {
    ViewModelProviders.of(this, LifecycleViewModelFactory(this))[RegisterModel::class.java]
  }

  override fun getResId(): Int = R.layout.fragment_common_register

  private val editName by FindViewById<EditView>(R.id.edit_name)
  private val editIdcard by FindViewById<EditView>(R.id.edit_idcard)
  private val editPhone by FindViewById<EditView>(R.id.edit_phone)
  private val textGetCode by FindViewById<CountdownView>(R.id.text_get_code)
  private val editPwd by FindViewById<EditView>(R.id.edit_pwd)
  private val editConfirmPwd by FindViewById<EditView>(R.id.edit_confirm_pwd)
  private val textProtocol by FindViewById<TextView>(R.id.text_protocol)
  private val btnNext by FindViewById<Button>(R.id.btn_next)

  override fun initVariables(container: View, savedInstanceState: Bundle?) {
    OverScrollDecoratorHelper.setUpOverScroll(container as ScrollView)
    // When the registration-success broadcast arrives, the whole host activity closes, not only
    // this fragment.
    RxBroadcast(this).register("com.ellenia.chaomeng.register_successful")
        .subscribe(Consumer {
          activity?.finish()
        })
    // Watchers are attached before the prefilled text is set below, so those setText calls already
    // copy the name and phone into the model and refresh the button state.
    subscribeOnUi()
    setupSpanText()

    val bundle = arguments
    if (bundle != null) {
      val userName = bundle.getString("userName")
      val usePhone = bundle.getString("userPhone")
      editName.setText(userName)
      editPhone.setText(usePhone)
    }
    // Name and phone can't be edited by typing, since focus is turned off below; the delete action
    // instead pops back to the previous fragment to change them.
    editName.setOnDeleteClickListener {
      requireFragmentManager().popBackStack()
    }
    editPhone.setOnDeleteClickListener {
      requireFragmentManager().popBackStack()
    }
    editName.isFocusable = false
    editName.isFocusableInTouchMode = false
    editPhone.isFocusable = false
    editPhone.isFocusableInTouchMode = false
  }

  private fun subscribeOnUi() {
    editPhone.addTextChangedListener(EditTextWatcher(model.phoneNumber) {
      registerEnable()
    })
    model.phoneNumber.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // Comparing first skips re-setting identical text, which would re-fire the watcher on
        // editPhone and write the same value back.
        if (editPhone.text.toString() != model.phoneNumber.get()) {
          editPhone.setText(model.phoneNumber.get())
        }
      }
    })
    editName.addTextChangedListener(EditTextWatcher(model.userName) { registerEnable() })
    editIdcard.addTextChangedListener(EditTextWatcher(model.idCard) { registerEnable() })
    editPwd.addTextChangedListener(EditTextWatcher(model.password) { registerEnable() })
    // This field's text is stored in model.verificationCode, not in the model's password.
    editConfirmPwd.addTextChangedListener(EditTextWatcher(model.verificationCode) {
      registerEnable()
    })
    textGetCode.prepare(
        onTick = {
          textGetCode.setTextColor(resources.getColor(R.color.app_color_ccwhite))
          textGetCode.text = "${it}s"
        })
    textGetCode.setOnClickListener {
      model.queryVerificationCode(requireActivity() as AppCompatActivity)
    }
    // The countdown starts only after the code request succeeds, so a failed request starts no
    // countdown.
    model.verificationOnSuccess.observe(this, Observer {
      textGetCode.start()
    })
    model.checkOnSuccess.observe(this, Observer {
      // A null bundle means no navigation happens; otherwise its entries are spread as the route
      // arguments.
      model.toBundle()?.apply {
        route(RegisterWorkExperienceActivity::class.java, *this)
      }
    })
    btnNext.setOnClickListener {
      model.onCommonRegister(requireActivity())
    }
  }

  private fun registerEnable() {
    // Only emptiness is checked: one character in each of the five fields is enough to enable the
    // button.
    btnNext.isEnabled = editPhone.text!!.isNotEmpty() && editName.text!!.isNotEmpty()
        && editIdcard.text!!.isNotEmpty() && editPwd.text!!.isNotEmpty()
        && editConfirmPwd.text!!.isNotEmpty()
  }

  private fun setupSpanText() {
    val userProtocolClickableSpan = InternalUserAgreementClickableSpan(requireActivity())
    val userYSZCClickableSpan = InternalPrivacyPolicyClickableSpan(requireActivity())
    val spanStr = SpannableStringBuilder(textProtocol.text.toString())
    // the first 《》 pair links the user agreement, the last one the privacy policy
    spanStr.setSpan(
        userProtocolClickableSpan,
        spanStr.indexOf("《", 0, false),
        spanStr.indexOf("》", 0, false) + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spanStr.setSpan(
        userYSZCClickableSpan,
        spanStr.lastIndexOf("《"),
        spanStr.lastIndexOf("》") + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    textProtocol.movementMethod = LinkMovementMethod.getInstance();
    textProtocol.text = spanStr
  }
}
