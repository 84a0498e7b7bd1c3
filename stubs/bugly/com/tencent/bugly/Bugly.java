/*
 * Stand-in for Tencent Bugly's entry point (com.tencent.bugly.Bugly). Bugly is a crash-report and
 * upgrade service that can't be reached here, and its served AAR fails bytecode verification under
 * Robolectric; this plain stand-in only keeps what the app hands it.
 */
package com.tencent.bugly;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Bugly {
    static final Map<String, String> userData = new HashMap<>();

    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
    }

    public static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }
}
