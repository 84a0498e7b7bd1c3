/*
 * Drives the deposit and recharge screens by sending wallet, user and recharge requests and
 * reporting results through LiveData fields that a lifecycle owner observes. Each query goes
 * through a lazily created service, binds to the lifecycle with
 * observableBindLifecycleWithSwitchSchedule, and either posts its payload on success or shows an
 * error toast. The recharge paths first find the device's IPv4 address, send it with a fixed
 * amount and channel, broadcast a user-info refresh, and then open an external payment app with
 * the returned code URL. Bank card details are kept in SecondLevelCache so they are fetched only
 * while no card id is stored there.
 */
package com.ellenia.chaomeng.module.cash

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ellenia.chaomeng.common.ApiService
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.recharge.RespRecharge
import com.ellenia.chaomeng.data.entity.recharge.RespRechargeInfo
import com.ellenia.chaomeng.data.entity.wallet.RespWalletInfo
import com.ellenia.chaomeng.data.exception.AbstractException
import com.ellenia.chaomeng.data.exception.CODE_RECHARE_ORDER_DUPLICATE_ORDER
import com.ellenia.chaomeng.data.local.UserRepository
import com.ellenia.chaomeng.data.remote.RechargeService
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.data.remote.WalletService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.orhanobut.logger.Logger
import com.zaldelor.common.http.RetrofitFacatory
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.ext.LifeCycleViewModule
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.json.JSONObject
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The base class gets the global context from Fast4Android, so that context must already be set
 * when this model is built.
 */
class CashPledgeModel(lifecycleOwner: LifecycleOwner) : LifeCycleViewModule(Fast4Android.getCONTEXT() as Application, lifecycleOwner) {

  /**
   * The three services are built through NetworkManager on first use, so a screen that never calls
   * a method never creates them.
   */
  private val walletService by lazy {
    getComponentService(NetworkManager::class.java).getService(WalletService::class.java)
  }

  private val rechargeService by lazy {
    getComponentService(NetworkManager::class.java).getService(RechargeService::class.java)
  }

  private val userService by lazy {
    getComponentService(NetworkManager::class.java).getService(UserService::class.java)
  }

  /**
   * Holds the deposit field of the wallet response that queryCashPledge returns.
   */
  val cashPledgeObservable = MutableLiveData<Double>()

  /**
   * Receives the AbstractException itself when a recharge fails with the duplicate-order code, in
   * place of the usual error toast.
   */
  val orderDuplicate = MutableLiveData<Any>()

  val setPaypwdObservable = MutableLiveData<Any>()

  /**
   * The JSON fields are exactly those the server returned, because the object is parsed from
   * resp.data.toString().
   */
  val hasPwdObservable = MutableLiveData<JSONObject>()

  val verifyPhoneObservable = MutableLiveData<JSONObject>()

  /**
   * Carries no payload: only the fact that it fired matters, and it is set to null when
   * queryRecharge succeeds.
   */
  val cashPledgeUpload = MutableLiveData<Any?>()

  fun queryCashPledge() {
    walletService.queryWallet()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<RespWalletInfo>>() {
              override fun onSuccess(resp: BaseResponse<RespWalletInfo>) {
                cashPledgeObservable.postValue(resp.data.deposit)
              }
            })
  }

  /**
   * 是否存在支付密码
   */
  fun queryPaypwd() {
    userService.queryPayPwd()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<Any>>() {
              override fun onSuccess(resp: BaseResponse<Any>) {
                super.onSuccess(resp)
                // resp.data must stringify to JSON object text, or the JSONObject constructor
                // throws JSONException inside onSuccess.
                hasPwdObservable.postValue(JSONObject(resp.data.toString()))
              }
            })
  }

  fun verifyPhone(phone: String?, code: String) {
    userService.verifyPhone(phone, code)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<Any>>() {
              override fun onSuccess(resp: BaseResponse<Any>) {
                super.onSuccess(resp)
                verifyPhoneObservable.postValue(JSONObject(resp.data.toString()))
              }
            })
  }

  /**
   * ticket is passed through unchanged and may be null, for example when verifyPhone has not
   * produced one.
   */
  fun setPaypwd(pwd: String, ticket: String?) {
    userService.setPayPassword(pwd, ticket)
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<Any>>() {
              override fun onSuccess(resp: BaseResponse<Any>) {
                super.onSuccess(resp)
                setPaypwdObservable.postValue(resp)
              }
            })
  }

  /**
   * The status response only gates the chain: any value it emits moves on to a recharge request,
   * and its content is not read.
   */
  fun rechargeCheckStatus(activity: AppCompatActivity) {
    rechargeService.queryRechargeStatus(UserRepository.getInstance().getUserId())
            .compose(observableBindLifecycleWithSwitchSchedule())
            .flatMap(object : Function<BaseResponse<*>, Observable<BaseResponse<RespRecharge>>> {
              override fun apply(resp: BaseResponse<*>): Observable<BaseResponse<RespRecharge>> {
                val IPAddress = getIPAddress()
                // An exception thrown here ends the chain and reaches onError below as a plain
                // throwable, so it is shown as a toast.
                if (IPAddress.isNullOrBlank()) {
                  throw IllegalArgumentException("IP获取失败 请检查网络是否正常")
                } else {
                  // Uses the same fixed amount and channel strings as recharge(); the inner call
                  // gets its own lifecycle and scheduler transform.
                  return rechargeService.recharge("100", "zfb", IPAddress!!)
                          .compose(observableBindLifecycleWithSwitchSchedule())
                }
              }
            })
            .subscribe(object : ProgressDialogSubscriber<BaseResponse<RespRecharge>>(activity, DeliveryProgressController()) {
              override fun onSuccess(resp: BaseResponse<RespRecharge>) {
                RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                startAlipayActivity(resp.data.codeUrl)
              }

              override fun onError(throwable: Throwable) {
                // The dialog subscriber's own error handling runs first, and then a
                // duplicate-order code goes to orderDuplicate while every other error is toasted.
                super.onError(throwable)
                if (throwable is AbstractException) {
                  if (throwable.code == CODE_RECHARE_ORDER_DUPLICATE_ORDER) {
                    orderDuplicate.postValue(throwable)
                  } else {
                    AndroidToastSubscriber.doOnErrorToast(throwable)
                  }
                } else {
                  AndroidToastSubscriber.doOnErrorToast(throwable)
                }
              }
            })

  }

  fun queryBankcard() {
    // A network call is made only when no bank id is cached, so once a card is stored later calls
    // do nothing.
    if (TextUtils.isEmpty(SecondLevelCache.get().get<String>("key_bankid"))) {
      val apiService = RetrofitFacatory.create().create(ApiService::class.java)
      apiService.getWallet()
              .executor()
              .onSuccess { _, response ->
                val cards = response?.data?.cards
                if (cards != null && cards.isNotEmpty()) {
                  // Only the first card is cached, and its id is stored as text.
                  val card = response.data?.cards?.get(0)
                  SecondLevelCache.get().put("key_bankid", card?.id.toString())
                  SecondLevelCache.get().put("key_bankname", card?.cardName)
                }
              }
              .doIt()
    }
  }

  fun queryRecharge() {
    val pair = UserRepository.getInstance().queryRechargeInfo()
    val barcode = pair.first
    val code39 = pair.second
    // Both values from queryRechargeInfo must be non-blank, or no request is sent and
    // cashPledgeUpload never fires.
    if (barcode.isNotBlank() && code39.isNotBlank()) {
      rechargeService.queryRecharge(UserRepository.getInstance().getUserId(), barcode, code39)
              .compose(observableBindLifecycleWithSwitchSchedule())
              .subscribe(object : AndroidToastSubscriber<BaseResponse<RespRechargeInfo>>() {
                override fun onSuccess(resp: BaseResponse<RespRechargeInfo>) {
                  // setValue, unlike postValue, must run on the main thread, so this depends on
                  // the success callback being delivered there.
                  cashPledgeUpload.setValue(null)
                }
              })
    }
  }

  internal fun startAlipayActivity(uri: String) {
    try {
      // This URI serves only as a probe: if no activity resolves it, the app is treated as not
      // installed and nothing is launched.
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
      val componentName = intent.resolveActivity(context.packageManager)
      if (componentName == null) {
        ToastUtil.S("未安装支付宝应用")
        return
      } else {
        val hm_intent = Intent()
        hm_intent.action = "android.intent.action.VIEW"
        // The code URL is appended raw without URL encoding, so any '&' or '=' inside it becomes
        // part of the outer query string.
        val startHK = "saId=10000007&clientVersion=3.7.0.0718&qrcode=" + uri
        hm_intent.data = Uri.parse("alipayqr://platformapi/startapp?$startHK")
        // 需要切换的包名
        val hk_intent_class_name = "com.alipay.mobile.quinox.LauncherActivity"
        val hm_intent_package_name = "com.eg.android.AlipayGphone"
        hm_intent.setClassName(hm_intent_package_name, hk_intent_class_name)
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        hm_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        Fast4Android.getCONTEXT().startActivity(hm_intent)
        return
      }
    } catch (e: Exception) {
      ToastUtil.S("未安装支付宝应用")
      Logger.e(android.util.Log.getStackTraceString(e))
    }
  }

  /**
   * Returns null when there is no connection (after a toast), when the network type is neither
   * mobile nor Wi-Fi, or when no IPv4 address is found.
   */
  private fun getIPAddress(): String? {
    val info = (getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as (ConnectivityManager)).activeNetworkInfo
    if (info != null && info.isConnected) {
      when (info.type) {
        // Returns the first non-loopback IPv4 address found on any interface, not only the
        // cellular one; if none is found, control falls through to the final return null.
        ConnectivityManager.TYPE_MOBILE -> {
          val en = NetworkInterface.getNetworkInterfaces()
          try {
            while (en.hasMoreElements()) {
              val networkInterface = en.nextElement()
              val enumIpAddr = networkInterface.inetAddresses
              while (enumIpAddr.hasMoreElements()) {
                val inetAddress = enumIpAddr.nextElement()
                if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                  return inetAddress.hostAddress
                }
              }
            }
          } catch (e: Exception) {
            Logger.e(Log.getStackTraceString(e))
          }
        }

        ConnectivityManager.TYPE_WIFI -> {
          val wifiManager = getContext().applicationContext
                  .getSystemService(Context.WIFI_SERVICE) as (WifiManager)
          val wifiInfo = wifiManager.connectionInfo
          val wifiIpAddress = wifiInfo.ipAddress
          // ipAddress keeps the first octet in its lowest byte, so 0x0101A8C0 becomes 192.168.1.1.
          return (wifiIpAddress and 0xFF).toString() + "." +
                  (wifiIpAddress shr 8 and 0xFF) + "." +
                  (wifiIpAddress shr 16 and 0xFF) + "." +
                  (wifiIpAddress shr 24 and 0xFF)
        }
      }
    } else {
      ToastUtil.S("当前无网络~ 请打开网络重试")
    }
    return null
  }

  /**
   * Sends the recharge without the status query of rechargeCheckStatus, and a missing IP produces
   * a toast here instead of an error in the stream.
   */
  fun recharge(activity: AppCompatActivity) {
    val IPAddress = getIPAddress()
    if (IPAddress.isNullOrBlank()) {
      ToastUtil.S("IP获取失败 请检查网络是否正常")
    } else {
      rechargeService.recharge("100", "zfb", IPAddress!!)
              .compose(observableBindLifecycleWithSwitchSchedule())
              .subscribe(object : ProgressDialogSubscriber<BaseResponse<RespRecharge>>(activity, DeliveryProgressController()) {
                override fun onSuccess(resp: BaseResponse<RespRecharge>) {
                  RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                  startAlipayActivity(resp.data.codeUrl)
                }

                override fun onError(throwable: Throwable) {
                  // Unlike rechargeCheckStatus, this path does not treat the duplicate-order code
                  // specially, so every error becomes a toast.
                  super.onError(throwable)
                  AndroidToastSubscriber.doOnErrorToast(throwable)
                }
              })
    }
  }
}
