/*
 * Handles Tencent XG push callbacks by logging what each one reports. No handler changes app state
 * or navigates. Register, tag and unregister results log their message or tag name, and unregister
 * turns errorCode into a success or failure text. Shown notifications and pass-through text
 * messages log custom content, title and content.
 */
package com.ellenia.chaomeng.receiver

import android.content.Context
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import com.zaldelor.common.log.KLog

class MessageReceiver : XGPushBaseReceiver() {

  override fun onSetTagResult(
    context: Context?,
    errorCode: Int,
    tagName: String?
  ) {
    // toString on a nullable tag logs "null" instead of failing; errorCode is not logged.
    KLog.e("onSetTagResult", tagName.toString())
  }

  override fun onNotifactionShowedResult(
    context: Context?,
    message: XGPushShowedResult?
  ) {
    // A missing context or message ends the call before anything is logged.
    context ?: return

    message ?: return

    val customContent = message.customContent
    KLog.e("customContent", customContent)

    // 获取通知的标题
    val title = message.title
    KLog.e("title:", title)
    //获取通知的内容
    val content = message.content
    val show = "收到了消息 ：$content"
    KLog.e("MainActivity", show)
  }

  override fun onUnregisterResult(
    context: Context?,
    errorCode: Int
  ) {
    KLog.e("onUnregisterResult", "onUnregisterResult=")
    // The first log line runs even without a context, but the result text is only logged when one
    // is present.
    if (context == null) {
      return
    }
    var text = ""
    // Code 0 means success; any other code is appended, so 5 logs "反注册失败5".
    if (errorCode == 0) {
      text = "反注册成功"
    } else {
      text = "反注册失败" + errorCode
    }
    KLog.e(javaClass.simpleName, text)
  }

  override fun onDeleteTagResult(
    context: Context?,
    errorCode: Int,
    tagName: String?
  ) {
    KLog.e("onDeleteTagResult", tagName.toString())
  }

  override fun onRegisterResult(
    context: Context?,
    errorCode: Int,
    registerMessage: XGPushRegisterResult?
  ) {
    KLog.e("onRegisterResult", registerMessage.toString())
  }

  override fun onTextMessage(
    context: Context?,
    message: XGPushTextMessage?
  ) {
    // Safe calls with toString log "null" for a missing message, unlike onNotifactionShowedResult,
    // which returns early.
    KLog.e("customContent", message?.customContent.toString())
    KLog.e("title:", message?.title.toString())
    val show = "收到了消息 ：${message?.content.toString()}"
    KLog.e("MainActivity", show)
  }

  override fun onNotifactionClickedResult(
    context: Context?,
    result: XGPushClickedResult?
  ) {
    // A click only logs the custom content and opens nothing.
    KLog.e("customContent", result?.customContent.toString())
  }
}
