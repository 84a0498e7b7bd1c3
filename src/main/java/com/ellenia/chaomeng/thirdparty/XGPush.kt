/*
 * Wraps registration with Tencent's push service in one lazily created shared instance. register
 * sets debug flags and turns on vendor push channels, then registers the device asynchronously.
 * unregister stops push for the same global application context.
 */
package com.ellenia.chaomeng.thirdparty

import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.zaldelor.common.log.KLog
import com.zaldelor.common.manager.SecondLevelCache
import io.github.evnevan.android.Fast4Android

class XGPush {

  companion object {
    private val INSTANCE: XGPush by lazy {
      XGPush()
    }

    fun getInstance(): XGPush = INSTANCE
  }

  fun register() {
    XGPushConfig.enableDebug = false
    XGPushConfig.setHuaweiDebug(false)
    XGPushConfig.enableOtherPush(Fast4Android.CONTEXT, true)
    XGPushConfig.setMiPushAppId(Fast4Android.CONTEXT, "YOUR_MIPUSH_APP_ID")
    XGPushConfig.setMiPushAppKey(Fast4Android.CONTEXT, "YOUR_MIPUSH_APP_KEY")
    // The token only arrives in onSuccess, where it is cached under the key appid for later reads;
    // failures are logged with their error code and nothing is stored.
    XGPushManager.registerPush(Fast4Android.CONTEXT, object : XGIOperateCallback {
      override fun onSuccess(data: Any?, flag: Int) {
        KLog.e("TPush", "注册成功，设备token为：$data")
        SecondLevelCache.get().put("appid", data.toString())
      }

      override fun onFail(data: Any?, errCode: Int, msg: String?) {
        KLog.e("TPush", "注册失败，错误码：${errCode},错误信息：$msg")
      }
    })
  }

  fun unregister() {
    XGPushManager.unregisterPush(Fast4Android.CONTEXT)
  }
}
