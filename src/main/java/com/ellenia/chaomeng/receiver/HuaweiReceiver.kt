/*
 * Receives Huawei push callbacks, and most overrides only pass through to the base PushReceiver.
 * The bundle variant of onPushMsg does the work: it logs the payload, parses it as JSON, and posts
 * a non-empty "sound" field on the default EventBus as an Event with code 264. It then returns
 * whatever the base class returns.
 */
package com.ellenia.chaomeng.receiver

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import com.zaldelor.common.log.KLog
import com.zaldelor.common.model.Event
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class HuaweiReceiver : PushReceiver() {

  override fun onToken(context: Context, token: String, extras: Bundle) {
    super.onToken(context, token, extras)
  }

  override fun onToken(context: Context, token: String) {
    super.onToken(context, token)
  }

  override fun onPushState(context: Context, pushState: Boolean) {
    super.onPushState(context, pushState)
  }

  override fun onEvent(context: Context, event: PushReceiver.Event, extras: Bundle) {
    super.onEvent(context, event, extras)
  }

  override fun onPushMsg(
    context: Context,
    msg: ByteArray,
    extras: Bundle
  ): Boolean {
    // The payload is decoded with the default charset and parsed as JSON. Malformed JSON is
    // skipped and the message still reaches super.
    String(msg).run {
      KLog.e("MainActivity", "收到了消息 ：$this")
      val jsonObject = try {
        JSONObject(this)
      } catch (e: JSONException) {
        return@run
      }
      // optString gives an empty string when the key is absent, so messages without sound post
      // nothing.
      val sound = jsonObject.optString("sound")
      // 通过 EventBus 转发 sound 字段
      if (sound.isNotEmpty()) {
        // Subscribers receive the sound text as this event's data under code 264.
        val notifyWrapper = Event<String>()
        notifyWrapper.code = 264
        notifyWrapper.data = sound
        EventBus.getDefault().post(notifyWrapper)
      }
    }
    return super.onPushMsg(context, msg, extras)
  }

  /**
   * The string-extra variant does no parsing and only forwards to the base class.
   */
  override fun onPushMsg(
    context: Context,
    msg: ByteArray,
    extra: String
  ) {
    super.onPushMsg(context, msg, extra)
  }

  private fun writeToFile(conrent: String) {
  }

}
