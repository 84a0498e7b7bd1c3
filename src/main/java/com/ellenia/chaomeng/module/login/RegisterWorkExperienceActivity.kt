/*
 * Collects a work-experience choice on a wheel picker and submits registration, then immediately
 * logs in with the same credentials. Registration success feeds the phone number and password into
 * the login model, and login success stores the session in SecondLevelCache and UserRepository
 * before opening MainActivity. The two models are chained only through these LiveData observers,
 * so login never starts unless registration reports success.
 */
package com.ellenia.chaomeng.module.login

import android.os.Bundle
import android.widget.Button

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders

import com.aigestudio.wheelpicker.WheelPicker
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.zaldelor.common.manager.SecondLevelCache

import io.github.evnevan.android.core.AbstractActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.LifecycleViewModelFactory

class RegisterWorkExperienceActivity : AbstractActivity<ViewDataBinding>() {
    /**
     * The picker reports positions in this list, and the position rather than the label goes into
     * model.workExperience, so picking the third entry stores 2; reordering or inserting entries
     * changes the stored values.
     */
    val list = arrayListOf<String>("无经验", "1-3个月", "3-6个月", "6个月-1年", "其他")
    private val picker: WheelPicker by FindViewById(R.id.picker)
    private val btnRegister: Button by FindViewById(R.id.btnRegister)

    val model: RegisterModel by lazy {
        ViewModelProviders.of(
            this,
            LifecycleViewModelFactory(this)
        ).get(RegisterModel::class.java)
    }

    val loginModel: LoginModel by lazy {
        ViewModelProviders.of(
            this,
            LifecycleViewModelFactory(this)
        ).get(LoginModel::class.java)
    }

    override fun getResId(): Int = R.layout.activity_register_work_experience

    override fun initVariables(savedInstanceState: Bundle?) {
        picker.data = list

        picker.setOnItemSelectedListener { picker, data, position ->
            model.workExperience.set(position)
        }

        // The launching intent's extras are passed to the register model here, before the button
        // can send a request.
        model.setArguments(intent)
        btnRegister.setOnClickListener {
            model.requestRegister(this)
        }

        // The phone number and password are copied across so the new account logs in without the
        // user typing them again.
        model.registerOnSuccess.observe(this, androidx.lifecycle.Observer {
            loginModel.phoneNumber.set(model.phoneNumber.get())
            loginModel.password.set(model.password.get())

            loginModel.loginByPhoneNumber(this)
        })
        loginModel.onLoginSuccess.observe(this, androidx.lifecycle.Observer {
            // A null login result is ignored, so nothing is cached and the screen stays open.
            if (null != it) {
                // a different account logged in: drop the previously cached data
                if (it.userId != SecondLevelCache.get().get("userid")) {
                    SecondLevelCache.get().clear()
                }
                SecondLevelCache.get().put("login_phone", it.phone)
                SecondLevelCache.get().put("token", it.token)
                SecondLevelCache.get().put("userid", it.userId)

                SecondLevelCache.get().put("usercode", it.userCode)
                UserRepository.getInstance().insertOrUpdateUserInfo(it)
                route(MainActivity::class.java)
                RxBroadcast.sendBordCast("com.ellenia.chaomeng.register_successful")
                // Finishing removes this screen from the back stack after MainActivity is routed.
                finish()
            }

        })
    }
}
