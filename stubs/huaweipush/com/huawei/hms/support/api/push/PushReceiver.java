/*
 * Stand-in for Huawei HMS push's com.huawei.hms.support.api.push.PushReceiver. Plain stand-in for a
 * push service that can't be reached here: an ordinary BroadcastReceiver whose onReceive hands the
 * event carried by the intent to the overridable callbacks, by action:
 *   ACTION_REGISTRATION  extra "device_token" (String or UTF-8 bytes)       -> onToken(context, token, extras)
 *   ACTION_RECEIVE       extra "msg_data" (bytes or String), "device_token" -> onPushMsg(context, msg, extras)
 *   ACTION_PUSH_STATE    extra "push_state" (boolean)                       -> onPushState(context, state)
 *   ACTION_CLICK         extra "event" (an Event name, default NOTIFICATION_OPENED) -> onEvent(context, event, extras)
 * The callbacks always get non-null arguments (an empty Bundle / token / message when missing).
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation") // Bundle.get: the extras may be bytes or text
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_PUSH_STATE = "push_state";
    public static final String EXTRA_EVENT = "event";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        switch (intent.getAction()) {
            case ACTION_REGISTRATION:
                onToken(context, text(extras.get(EXTRA_DEVICE_TOKEN)), extras);
                break;
            case ACTION_RECEIVE:
                onPushMsg(context, bytes(extras.get(EXTRA_MSG_DATA)), extras);
                break;
            case ACTION_PUSH_STATE:
                onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE, false));
                break;
            case ACTION_CLICK:
                String name = extras.getString(EXTRA_EVENT);
                Event event;
                try {
                    event = name != null ? Event.valueOf(name) : Event.NOTIFICATION_OPENED;
                } catch (IllegalArgumentException e) {
                    event = Event.NOTIFICATION_OPENED;
                }
                onEvent(context, event, extras);
                break;
            default:
                break;
        }
    }

    /** By default hands the token on to onToken(context, token). */
    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    /** By default hands the message on to onPushMsg(context, msg, token) and answers false (not handled). */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        onPushMsg(context, msg, text(extras != null ? extras.get(EXTRA_DEVICE_TOKEN) : null));
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value != null ? value.toString() : "";
    }

    private static byte[] bytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return (value != null ? value.toString() : "").getBytes(StandardCharsets.UTF_8);
    }
}
