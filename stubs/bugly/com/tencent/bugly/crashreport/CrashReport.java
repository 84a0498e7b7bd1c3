/* Stand-in for Tencent Bugly's crash reporter (see Bugly.java): a caught exception goes to the log. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }
}
