/*
 * Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushConfig. Plain stand-in for a push
 * service that can't be reached here: the settings are accepted and change nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /** Debug logging of the SDK; the stand-in logs nothing either way. */
    public static boolean enableDebug = false;

    public static void setHuaweiDebug(boolean debug) {
    }

    /** Vendor channels (Huawei, Xiaomi, ...); the stand-in has none. */
    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }
}
