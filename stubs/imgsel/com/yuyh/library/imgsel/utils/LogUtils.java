/*
 * Stand-in for ImageSelector's com.yuyh.library.imgsel.utils.LogUtils (the library is not used
 * otherwise): the logs the code calls, written to android.util.Log.
 */
package com.yuyh.library.imgsel.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
