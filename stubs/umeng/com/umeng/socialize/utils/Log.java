/*
 * Stand-in for Umeng share's com.umeng.socialize.utils.Log (the share SDK is not served): only the
 * toast helper the code calls, which shows a short Toast.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.widget.Toast;

public class Log {
    public static void toast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
