/*
 * Lifecycle-bound view model for the login screens. Bound fields hold the phone number, password
 * and code. Each of the three actions checks those fields, calls UserService through
 * observableBindLifecycleWithSwitchSchedule, and shows a progress dialog on the given activity.
 * Failures are shown as toasts. A successful login posts the returned UserInfo to onLoginSuccess,
 * which LoginFragment observes; a sent code posts null to verificationOnSuccess.
 */
package com.ellenia.chaomeng.module.login

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.lanuch.provider.md5
import com.ellenia.chaomeng.model.UserInfo
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

class LoginModel(
    lifecycleOwner:LifecycleOwner
) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application,lifecycleOwner){

    /**
     * The service is resolved on first use, so NetworkManager only needs to be available by the
     * first request.
     */
    private val userService by lazy {
        getComponentService(NetworkManager::class.java).getService(UserService::class.java)
    }
    /**
     * 手机号
     */
    val phoneNumber = ObservableField<String>()
    /**
     * 密码
     */
    val password = ObservableField<String>()
    /**
     * 验证码
     */
    val verificationCode = ObservableField<String>()
    /**
     * 验证码发送成功的通知
     */
    val verificationOnSuccess = MutableLiveData<Any?>()
    /**
     * 登录成功返回的数据
     */
    val onLoginSuccess = MutableLiveData<UserInfo?>()

    /**
     * An empty phone number or password is rejected with a toast before any request is made. The
     * password is sent as its md5 hash, not as typed.
     */
    fun loginByPhoneNumber(activity: Activity) {
        val phoneNumber = phoneNumber.get()
        val password = password.get()

        if(phoneNumber.isNullOrEmpty()) {
            ToastUtil.S("账号不能为空")
            return
        }
        if(password.isNullOrEmpty()) {
            ToastUtil.S("密码不能为空")
            return
        }

        userService.loginByPassword(phoneNumber,password.md5())
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object: ProgressDialogSubscriber<BaseResponse<UserInfo>>(activity, DeliveryProgressController()){
                override fun onSuccess(resp: BaseResponse<UserInfo>) {
                    // postValue can be called from any thread. A null resp.data still reaches the
                    // observer, which then does nothing.
                    onLoginSuccess.postValue(resp.data)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // An error leaves onLoginSuccess unchanged, so the user stays on the login
                    // screen.
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    /**
     * 发送验证码
     */
    fun requestVerificationCode(activity: AppCompatActivity) {
        val phoneNumber = phoneNumber.get()

        if(phoneNumber.isNullOrEmpty()) {
            ToastUtil.S("手机号不能为空")
            return
        }

        // Only the phone number is checked here; the password and code fields are ignored.
        userService.queryVerificationCode(phoneNumber)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object: ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()){
                override fun onSuccess(resp: BaseResponse<Any>) {
                    ToastUtil.S("验证码发送成功")
                    // null is posted only as a signal, so observers should react to the update
                    // itself, not to its value.
                    verificationOnSuccess.postValue(null)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

    /**
     * 使用验证码登录
     */
    fun loginByVerificationCode(appCompatActivity: AppCompatActivity) {
        // This uses the same checks as password login, but the code is sent as typed. On success
        // it also shows a toast before posting the user.
        val phoneNumber = phoneNumber.get()
        val verificationCode = verificationCode.get()

        if(phoneNumber.isNullOrEmpty()) {
            ToastUtil.S("账号不能为空")
            return
        }
        if(verificationCode.isNullOrEmpty()) {
            ToastUtil.S("验证码不能为空")
            return
        }

        userService.loginByVerificationCode(phoneNumber,verificationCode)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object: ProgressDialogSubscriber<BaseResponse<UserInfo>>(appCompatActivity, DeliveryProgressController()){
                override fun onSuccess(resp: BaseResponse<UserInfo>) {
                    ToastUtil.S("登录成功")
                    onLoginSuccess.postValue(resp.data)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                }
            })
    }

}
