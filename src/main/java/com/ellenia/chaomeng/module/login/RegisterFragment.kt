/*
 * Drives the registration screen, where a user fills in a form, verifies the phone number, picks a
 * store by ID or QR scan, registers and is then logged in. Each input is copied into RegisterModel
 * fields, and each edit re-checks whether the next button is enabled. Pressing next runs a chain
 * of model LiveData events: check, register, login, cache the session, open MainActivity. A
 * broadcast at the end of that chain finishes the hosting activity. Store name and phone number
 * also flow back from the model into their fields.
 */
package com.ellenia.chaomeng.module.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.argsToBundle
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.view.widget.CountdownView
import com.ellenia.chaomeng.view.widget.EditView
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.model.UserInfo
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.module.common.ui.ScanQRCodeActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zaldelor.common.manager.SecondLevelCache

import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory
import io.github.evnevan.android.utilities.ToastUtil

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class RegisterFragment : AbstractFragment<ViewDataBinding>() {
    companion object {
        const val REQUEST_QR_CODE = 3

        /**
         * Builds the fragment with name and phone under the same bundle keys that initVariables
         * reads back to prefill the form.
         */
        fun newArgsInstance(userName: String, userPhone: String) = RegisterFragment().apply {
            val bundle = Bundle()
            bundle.putString("userName", userName)
            bundle.putString("userPhone", userPhone)
            arguments = bundle
        }
    }

    private val resId: Int = R.layout.fragment_register

    override fun getResId(): Int {
        return resId
    }

    private val editPhone: EditView by FindViewById(R.id.editPhone)
    private val editName: EditView by FindViewById(R.id.editName)
    private val editIdcard: EditView by FindViewById(R.id.editIdcard)
    private val editPwd: EditView by FindViewById(R.id.editPwd)
    private val textGetCode: CountdownView by FindViewById(R.id.textGetCode)
    private val editConfirmPwd: EditView by FindViewById(R.id.editConfirmPwd)
    private val inputStoreId: EditView by FindViewById(R.id.inputStoreId)
    private val inputStoreName: EditView by FindViewById(R.id.inputStoreName)
    private val btnNext: Button by FindViewById(R.id.btnNext)
    private val textProtocol: TextView by FindViewById(R.id.text_protocol)
    private val ivScanQrCode: ImageView by FindViewById(R.id.ivScanQrCode)

    /**
     * Both models are scoped to this fragment. They are created on first access, which is inside
     * subscribeOnUi.
     */
    val model: RegisterModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(RegisterModel::class.java)
    }

    val loginModel: LoginModel by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this)).get(LoginModel::class.java)
    }

    override fun initVariables(container: View, savedInstanceState: Bundle?) {
        // The root view must be a ScrollView, since it is cast before over-scroll is attached.
        OverScrollDecoratorHelper.setUpOverScroll(container as ScrollView)

        // Fired at the end of a successful login below. Because the fragment is registered as the
        // receiver, the hosting activity closes once MainActivity has been opened.
        RxBroadcast(this).register("com.ellenia.chaomeng.register_successful").subscribe {
            activity?.finish()
        }

        subscribeOnUi()
        setupSpanText()


        arguments?.let {
            val userName = it.getString("userName")

            val userPhone = it.getString("userPhone")

            editName.setText(userName)
            editPhone.setText(userPhone)
        }

        // Name and phone come from the previous screen and cannot be focused here. Deleting either
        // one pops back to that screen instead of clearing the field in place.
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
        // Every watcher passes registerEnable, so the button state is re-evaluated after each
        // keystroke in any tracked field.
        editPhone.addTextChangedListener(EditTextWatcher(model.phoneNumber, this::registerEnable))
        model.phoneNumber.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Comparing with the current text skips setText when nothing changed. This keeps
                // the cursor in place and avoids firing the field's text watchers again for the
                // same value.
                if ("${editPhone.text}" != model.phoneNumber.get()) {
                    editPhone.setText(model.phoneNumber.get())
                }
            }
        })
        editName.addTextChangedListener(EditTextWatcher(model.userName, this::registerEnable))
        editIdcard.addTextChangedListener(EditTextWatcher(model.idCard, this::registerEnable))
        editPwd.addTextChangedListener(EditTextWatcher(model.password, this::registerEnable))
        editConfirmPwd.addTextChangedListener(EditTextWatcher(model.verificationCode, this::registerEnable))
        inputStoreId.addTextChangedListener(EditTextWatcher(model.storeId, this::registerEnable))
        inputStoreName.addTextChangedListener(EditTextWatcher(model.storeName, this::registerEnable))
        // A second watcher on the store ID drives the store lookup. An emptied ID also clears the
        // store name, which in turn disables the next button through registerEnable.
        inputStoreId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (inputStoreId.text.isNullOrEmpty()) {
                    inputStoreName.text?.clear()
                } else {
                    model.queryStoreName()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The store name is filled by the model's lookup rather than typed. This callback copies
        // the result into the field and, through its watcher, into the enable check.
        model.storeName.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                if ("${inputStoreName.text}" != model.storeName.get()) {
                    inputStoreName.setText(model.storeName.get())
                }
            }
        })


        // Each tick shows the remaining seconds, for example "59s".
        textGetCode.prepare(onTick = { it: Long ->
            textGetCode.setTextColor(resources.getColor(R.color.app_color_ccwhite))
            textGetCode.text = "${it}s"
        })

        textGetCode.setOnClickListener {
            model.queryVerificationCode(requireActivity() as AppCompatActivity)
        }

        // The countdown starts only after the model reports that a code was sent, so a failed
        // request leaves the button as it was.
        model.verificationOnSuccess.observe(this, Observer {
            textGetCode.start()
        })

        ivScanQrCode.setOnClickListener {
            // The scanner opens only if camera permission is granted. REQUEST_QR_CODE tags its
            // result for onActivityResult.
            RxPermissions(this@RegisterFragment).request(Manifest.permission.CAMERA)
                .subscribe {
                    if (it) {
                        startActivityForResult(Intent(requireContext(), ScanQRCodeActivity::class.java), REQUEST_QR_CODE)
                    } else {
                        ToastUtil.S("相机权限获取失败")
                    }
                }
        }

        btnNext.setOnClickListener {
            model.onCommonRegister(requireActivity())
        }

        // Second step of the chain after onCommonRegister. When the model has arguments, they are
        // packed into an Intent, handed back to the model and used to register. A null bundle
        // stops the chain here.
        model.checkOnSuccess.observe(this, Observer {
            val args = model.toBundle()
            args?.let {
                val intent = Intent().apply {
                    putExtras(argsToBundle(*args))
                }

                model.setArguments(intent)

                model.requestRegister(requireActivity())
            }
        })

        // After registering, the same phone and password are copied into the login model so the
        // new account is logged in without another screen.
        model.registerOnSuccess.observe(this, Observer {
            loginModel.phoneNumber.set(model.phoneNumber.get())
            loginModel.password.set(model.password.get())
            loginModel.loginByPhoneNumber(requireActivity())
        })

        loginModel.onLoginSuccess.observe(this, Observer<UserInfo?> {
            it?.let { userInfo ->
                val userId = SecondLevelCache.get().get("userid") as String?

                if (userInfo.userId != userId) {
                    // A different user than the cached one wipes the whole cache before the new
                    // session values are written. Clearing after the puts would erase them.
                    SecondLevelCache.get().clear()
                }
                SecondLevelCache.get().put("login_phone", userInfo.phone)
                SecondLevelCache.get().put("token", userInfo.token)
                SecondLevelCache.get().put("userid", userInfo.userId)
                SecondLevelCache.get().put("usercode", userInfo.userCode)
                UserRepository.getInstance().insertOrUpdateUserInfo(userInfo)

                // Routing happens before the broadcast, so MainActivity is launched before the
                // hosting activity is finished by the receiver in initVariables.
                route(MainActivity::class.java)
                RxBroadcast.sendBordCast("com.ellenia.chaomeng.register_successful")
            }
        })
    }

    private fun setupSpanText() {
        val spanUserAgreement = InternalUserAgreementClickableSpan(requireActivity())
        val spanPrivacyPolicy = InternalPrivacyPolicyClickableSpan(requireActivity())
        val protocolStr = textProtocol.text.toString()
        val spannableString = SpannableStringBuilder(protocolStr)
        // The first pair of title marks 《…》 becomes the user agreement link and the last pair the
        // privacy policy link. The end index adds one so the closing mark is included. The layout
        // text must contain these marks, and with only one pair both spans cover the same range.
        spannableString.setSpan(
            spanUserAgreement,
            protocolStr.indexOf("《"),
            protocolStr.indexOf("》") + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            spanPrivacyPolicy,
            protocolStr.lastIndexOf("《"),
            protocolStr.lastIndexOf("》") + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        textProtocol.movementMethod = LinkMovementMethod.getInstance()
        textProtocol.text = spannableString
    }

    private fun registerEnable() {
        // All seven fields must be non-empty, including the store name that only the lookup fills.
        // For example, a typed but unknown store ID keeps the button disabled. The non-null
        // assertions assume each EditView always returns text.
        val isEnable =
            editPhone.text!!.isNotEmpty() &&
                    editName.text!!.isNotEmpty() &&
                    editIdcard.text!!.isNotEmpty() &&
                    editPwd.text!!.isNotEmpty() &&
                    editConfirmPwd.text!!.isNotEmpty() &&
                    inputStoreName.text!!.isNotEmpty() &&
                    inputStoreId.text!!.isNotEmpty()
        btnNext.isEnabled = isEnable
    }

    /**
     * 获取扫描二维码的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_QR_CODE) {
            data?.let {
                // Only a successful scan with data is used. The result is trimmed before it
                // becomes the store ID and the store name is queried.
                if (resultCode == Activity.RESULT_OK) {
                    // 扫码成功返回
                    val scanResult: String = data.getStringExtra("SCAN_RESULT")!!
                    inputStoreId.setText(scanResult.trim())

                    model.queryStoreName()
                }
            }
        }
    }

    /**
     * Sets the model value, and the phoneNumber callback in subscribeOnUi then updates editPhone.
     */
    fun setPhoneNumber(phoneNumber: String) {
        model.phoneNumber.set(phoneNumber)
    }
}
