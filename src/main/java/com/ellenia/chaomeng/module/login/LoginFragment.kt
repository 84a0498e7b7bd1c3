/*
 * Login page that adds two child fragments, password login and code login, to one container and
 * switches between them by hiding one and showing the other; it starts on code login. It observes
 * the LoginModel's success LiveData. On success it stores the session values, saves the user, then
 * opens MainActivity and finishes the host activity.
 */
package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.utilities.route
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.LifecycleViewModelFactory

class LoginFragment : AbstractFragment<ViewDataBinding>() {
    val phoneNumberLoginFragment = PhoneNumberLoginFragment()
    val verificationCodeLoginFragment = VerificationCodeLoginFragment()

    val model by lazy {
        ViewModelProviders.of(this, LifecycleViewModelFactory(this))
            .get(LoginModel::class.java)
    }
    override fun getResId(): Int = R.layout.fragment_login

    override fun initVariables(container: View, savedInstanceState: Bundle?) {

        // Both children are added only once. Later switches only change which one is visible, so
        // each form keeps its input.
        childFragmentManager
            .beginTransaction()
            .add(
                R.id.container, phoneNumberLoginFragment,
                PhoneNumberLoginFragment::class.qualifiedName
            )
            .add(
                R.id.container,
                verificationCodeLoginFragment,
                VerificationCodeLoginFragment::class.qualifiedName
            )
            .commit()
        // This is committed after the add transaction, so the hide and show act on fragments that
        // are already added.
        showVerificationCodeLogin()

        model.onLoginSuccess.observe(this, Observer {
            if (it != null) {
                val userId = SecondLevelCache.get().get("userid") as String?
                if (it.userId != userId) {
                    // 清理本地缓存
                    SecondLevelCache.get().clear()
                }
                SecondLevelCache.get().put("login_phone", it.phone)
                SecondLevelCache.get().put("token", it.token)
                SecondLevelCache.get().put("userid", it.userId)
                SecondLevelCache.get().put("usercode", it.userCode)
                // Cache values are written first, then the user record is saved, and only then
                // does navigation happen.
                UserRepository.getInstance().insertOrUpdateUserInfo(it)
                route(MainActivity::class.java)
                requireActivity().finish()
            }
        })
    }

    fun showPhoneNumberLogin() {
        childFragmentManager.beginTransaction()
            .hide(verificationCodeLoginFragment)
            .show(phoneNumberLoginFragment)
            .commit()
    }

    fun showVerificationCodeLogin() {
        childFragmentManager.beginTransaction()
            .hide(phoneNumberLoginFragment)
            .show(verificationCodeLoginFragment)
            .commit()
    }
}
