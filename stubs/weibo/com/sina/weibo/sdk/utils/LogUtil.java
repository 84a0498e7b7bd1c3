/*
 * Stand-in for Sina Weibo SDK's com.sina.weibo.sdk.utils.LogUtil (the served Weibo SDK has no such
 * class): the info log the code calls, written to android.util.Log.
 */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
