/*
 * Collects a phone number and a name, asks the user service which registration path applies, and
 * opens that page in the register container. Input text is mirrored into two observable fields,
 * which onNext reads. The Next button's enabled state is read from the views themselves. The
 * agreement text gets two clickable spans around its bracketed titles.
 */
package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespUserCheckSource
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.view.widget.EditView
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.NetworkManager

class PreRegisterFragment : AbstractFragment<ViewDataBinding>() {

  private val editPhone by FindViewById<EditView>(R.id.et_phone)
  private val editName by FindViewById<EditView>(R.id.et_name)

  private val textProtocol by FindViewById<TextView>(R.id.text_protocol)

  private val btnNext by FindViewById<Button>(R.id.btn_next)

  /**
   * Read by onNext; a null value is sent as an empty string.
   */
  private val phoneNumber = ObservableField<String>()
  private val userName = ObservableField<String>()

  /**
   * Resolved on first use, so the service is looked up only when Next is pressed.
   */
  private val userService by lazy { getComponentService(NetworkManager::class.java).getService(UserService::class.java) }

  override fun getResId(): Int = R.layout.fragment_pre_register

  override fun initVariables(container: View, savedInstanceState: Bundle?) {
    setupSpanText()

    editPhone.addTextChangedListener(EditTextWatcher(phoneNumber, ::registerEnable))
    editName.addTextChangedListener(EditTextWatcher(userName, ::registerEnable))

    btnNext.setOnClickListener {
      onNext()
    }
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)

    // Clears any restored input, so the form always starts empty after recreation.
    editPhone.setText("")
    editName.setText("")
  }

  private fun onNext() {
    val phone = phoneNumber.get() ?: ""
    val name = userName.get() ?: ""

    userService.checkSource(phone, name)
        .compose(observableBindLifecycleWithSwitchSchedule())
        .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserCheckSource>>() {
          override fun onSuccess(resp: BaseResponse<RespUserCheckSource>) {
            // Only "0" and "1" navigate; any other source leaves the user on this page with no
            // feedback.
            if (resp.data.source == "0") {
              // Adding to the back stack lets Back return to this form.
              requireFragmentManager().beginTransaction()
                  .replace(R.id.registerContainer, CommonRegsiterFragment.newArgsInstance(name, phone))
                  .addToBackStack(CommonRegsiterFragment::class.java.simpleName)
                  .commit()
            } else if (resp.data.source == "1") {
              requireFragmentManager().beginTransaction()
                  .replace(R.id.registerContainer, RegisterFragment.newArgsInstance(name, phone))
                  .addToBackStack(RegisterFragment::class.java.simpleName)
                  .commit()
            }
          }
        })
  }

  // First 《…》 links to the user agreement, last 《…》 to the privacy policy
  private fun setupSpanText() {
    val clickableSpan = InternalUserAgreementClickableSpan(requireActivity())
    val internalPrivacyPolicyClickableSpan = InternalPrivacyPolicyClickableSpan(requireActivity())

    val text = this.textProtocol.text.toString()
    // Needs at least one 《 and one 》. For "Agree 《A》 and 《B》" the first span covers 6 to 9 and the
    // second 14 to 17. The end index is exclusive, so +1 keeps the closing bracket. With only one
    // pair, both spans cover the same range.
    val selectClickStartIndex = text.indexOf("《")
    val selectClickEndIndex = text.indexOf("》")
    val selectClickEndIndex2 = text.lastIndexOf("《")
    val selectClickEndIndex3 = text.lastIndexOf("》")

    val spannable = SpannableStringBuilder(text)
    spannable.setSpan(clickableSpan, selectClickStartIndex, selectClickEndIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannable.setSpan(internalPrivacyPolicyClickableSpan, selectClickEndIndex2, selectClickEndIndex3 + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // Without LinkMovementMethod, taps never reach the clickable spans.
    this.textProtocol.movementMethod = LinkMovementMethod.getInstance()
    this.textProtocol.text = spannable
  }

  private fun registerEnable() {
    // Checks the views rather than the observable fields, so it stays correct even when a field is
    // null.
    btnNext.isEnabled = editPhone.text!!.isNotEmpty() && editName.text!!.isNotEmpty()
  }
}
