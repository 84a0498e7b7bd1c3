/*
 * Holds a registration form's state as observable fields and runs its validation and network
 * requests. setArguments fills the fields from intent extras, and toBundle validates them and
 * packs them under the same keys for the next page. queryVerificationCode, requestRegister and
 * onCommonRegister each check their fields locally, stop with a toast on the first failure, and
 * only then call userService. A successful request posts null to the matching LiveData as a
 * signal. queryStoreName fills storeName from the server's reply for the current storeId.
 */
package com.ellenia.chaomeng.module.login

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.lanuch.provider.md5
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

import java.util.regex.Pattern

class RegisterModel(lifecycleOwner: LifecycleOwner) :
    LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, lifecycleOwner) {

  /**
   * Resolved on first use through NetworkManager, so no service lookup happens while the model is
   * only being constructed.
   */
  private val userService by lazy {
    getComponentService(NetworkManager::class.java).getService(UserService::class.java)
  }


  /**
   * 手机号码
   */
  val phoneNumber = ObservableField<String?>()

  /**
   * 姓名
   */
  val userName = ObservableField<String?>()

  /**
   * 身份证信息
   */
  val idCard = ObservableField<String?>()

  /**
   * 密码
   */
  val password = ObservableField<String?>()

  /**
   * 门店
   */
  val storeId = ObservableField<String?>()

  /**
   * 门店名称
   */
  val storeName = ObservableField<String?>()

  /**
   * 工作经验
   */
  val workExperience = ObservableInt(-1)

  /**
   * 验证码
   */
  val verificationCode = ObservableField<String?>()

  /**
   * 获取短信验证码成功
   */
  val verificationOnSuccess = MutableLiveData<Any>()

  /**
   * 注册成功
   */
  val registerOnSuccess = MutableLiveData<Any>()


  /**
   * 检测用户信息成功
   */
  val checkOnSuccess = MutableLiveData<Any>()

  /**
   * 设置intent,一般之用来进下个页面时调用
   */
  fun setArguments(intent: Intent) {
    // These keys match the ones toBundle writes, so an intent built from its pairs restores every
    // field. A missing extra sets the field to null.
    val user_name = intent.getStringExtra("user_name")
    val phone = intent.getStringExtra("phone")
    val idCardValue = intent.getStringExtra("id_card")
    val passwordValue = intent.getStringExtra("password")
    val codeValue = intent.getStringExtra("code")

    phoneNumber.set(phone)
    userName.set(user_name)
    idCard.set(idCardValue)
    password.set(passwordValue)
    verificationCode.set(codeValue)

    // Store fields change only when their extra is present, so a store value set earlier survives
    // an intent that lacks it.
    if (intent.hasExtra("store_id")) {
      storeId.set(intent.getStringExtra("store_id"))
    }
    if (intent.hasExtra("store_name")) {
      storeName.set(intent.getStringExtra("store_name"))
    }
  }

  /**
   * 请求获取短信验证码
   */
  fun queryVerificationCode(activity: AppCompatActivity) {
    // Uses isNullOrEmpty, so a whitespace-only number still reaches the request, unlike the blank
    // checks in the other methods.
    val phoneValue = phoneNumber.get()
    if (phoneValue.isNullOrEmpty()) {
      ToastUtil.S("手机号不能为空")
      return
    }

    userService.queryVerificationCode(phoneValue)
      .compose(observableBindLifecycleWithSwitchSchedule())
      .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
        override fun onSuccess(resp: BaseResponse<Any>) {
          // The null value is only a signal, so observers react to the emission and should not
          // read its content; postValue allows this callback to run off the main thread.
          verificationOnSuccess.postValue(null)
        }

        override fun onError(throwable: Throwable) {
          // Calls super first so the subscriber's own error handling runs before the toast.
          super.onError(throwable)
          AndroidToastSubscriber.doOnErrorToast(throwable)
        }
      })
  }

  /**
   * 请求注册 -- 配送注册
   */
  fun requestRegister(activity: Activity) {
    val phone = phoneNumber.get()
    if (phone.isNullOrBlank()) {
      ToastUtil.S("手机号码不能为空")
      return
    }
    val user_name = userName.get()
    if (user_name.isNullOrBlank()) {
      ToastUtil.S("姓名不能为空")
      return
    }
    val password = password.get()
    if (password.isNullOrBlank()) {
      ToastUtil.S("密码不能为空")
      return
    }
    // The lookaheads reject all-digit and all-letter strings, and the class allows 6 to 13 ASCII
    // letters or digits. For example, "abc123" passes, while "123456", "abcdef" and a 14-character
    // mix all fail.
    if(!Pattern.compile("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,13}$").matcher(password).matches()){
      ToastUtil.S("密码必须是6-13位数字和英文")
      return
    }
    val idCard = idCard.get()
    if (idCard.isNullOrBlank()) {
      ToastUtil.S("身份证号不能为空")
      return
    }
    val verificationCode = verificationCode.get()
    if (verificationCode.isNullOrBlank()) {
      ToastUtil.S("验证码不能为空")
      return
    }

    // The flag is 1 only when both id and name are set. An id without a name sends flag 0 but
    // still passes the id.
    val isHasStore = storeId.get() != null && storeName.get() != null

    // The password is sent through md5() rather than as typed. workExperience is sent as-is, which
    // is -1 if it was never set.
    userService.register(
      phone,
      user_name,
      idCard,
      password.md5(),
      verificationCode,
      workExperience.get(),
      if (isHasStore) 1 else 0,
      storeId.get(),
      storeName.get()
    ).compose(observableBindLifecycleWithSwitchSchedule())
      .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
        override fun onSuccess(resp: BaseResponse<Any>) {
          registerOnSuccess.postValue(null)
        }

        override fun onError(throwable: Throwable) {
          super.onError(throwable)
          AndroidToastSubscriber.doOnErrorToast(throwable)
        }
      })
  }

  /**
   * 普通注册
   */
  fun onCommonRegister(activity: Activity) {
    //检测用户信息
    val phone = phoneNumber.get()
    if (phone.isNullOrBlank()) {
      ToastUtil.S("手机号码不能为空")
      return
    }
    val idCard = idCard.get()
    if (idCard.isNullOrBlank()) {
      ToastUtil.S("身份证号不能为空")
      return
    }
    val verificationCode = verificationCode.get()
    if (verificationCode.isNullOrBlank()) {
      ToastUtil.S("验证码不能为空")
      return
    }

    // A missing password becomes "", which fails the pattern below and shows the format toast
    // rather than an empty-field message.
    val password = password.get() ?: ""

    if(!Pattern.compile("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,13}$").matcher(password).matches()){
      ToastUtil.S("密码必须是6-13位数字和英文")
      return
    }


    // Only phone, ID card and code go to the server check. Name and password are validated or
    // carried forward for a later step.
    userService.queryCheckUserInfo(phone, idCard, verificationCode)
      .compose(observableBindLifecycleWithSwitchSchedule())
      .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(activity, DeliveryProgressController()) {
        override fun onSuccess(resp: BaseResponse<Any>) {
          checkOnSuccess.postValue(null)
        }

        override fun onError(throwable: Throwable) {
          super.onError(throwable)
          AndroidToastSubscriber.doOnErrorToast(throwable)
        }
      })
  }

  /**
   * 校验输入并打包成下个页面的参数,校验失败返回null
   */
  fun toBundle(): Array<Pair<String, String>>? = run {
    // Inside run, each "return null" leaves toBundle itself. The final if/else expression becomes
    // the returned array.
    val phone = phoneNumber.get()
    if (phone.isNullOrBlank()) {
      ToastUtil.S("手机号码不能为空")
      return null
    }
    val user_name = userName.get()
    if (user_name.isNullOrBlank()) {
      ToastUtil.S("姓名不能为空")
      return null
    }
    val password = password.get()
    if (password.isNullOrBlank()) {
      ToastUtil.S("密码不能为空")
      return null
    }
    val idCard = idCard.get()
    if (idCard.isNullOrBlank()) {
      ToastUtil.S("身份证号不能为空")
      return null
    }
    val verificationCode = verificationCode.get()
    if (verificationCode.isNullOrBlank()) {
      ToastUtil.S("验证码不能为空")
      return null
    }

    val storeId = storeId.get()
    val storeName = storeName.get()
    // Store pairs are added only when both values are non-null. This mirrors the hasExtra checks
    // in setArguments.
    if (storeId != null && storeName != null) {
      arrayOf(
          "phone" to phone,
          "user_name" to user_name,
          "id_card" to idCard,
          "password" to password,
          "code" to verificationCode,
          "store_id" to storeId,
          "store_name" to storeName
      )
    } else {
      arrayOf(
          "phone" to phone,
          "user_name" to user_name,
          "id_card" to idCard,
          "password" to password,
          "code" to verificationCode
      )
    }

  }

  fun queryStoreName() {
    // A null storeId is sent as an empty string rather than skipping the request.
    userService.queryStoreName(storeId.get() ?: "")
      .compose(observableBindLifecycleWithSwitchSchedule())
      .subscribe(object : AndroidSubscriber<BaseResponse<Any>>() {
        override fun onSuccess(resp: BaseResponse<Any>) {
          // The cast assumes data is a string map. A reply without a "storeName" key sets
          // storeName to null.
          @Suppress("UNCHECKED_CAST")
          val map = resp.data as MutableMap<String, String>
          storeName.set(map["storeName"])
        }
      })
  }
}
