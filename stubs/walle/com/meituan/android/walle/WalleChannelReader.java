/*
 * Stand-in for Meituan Walle's com.meituan.android.walle.WalleChannelReader (not served). Walle reads
 * the channel written into the signed APK's signing block; there is no signed APK here, so the channel
 * comes from the application's manifest meta-data "UMENG_CHANNEL" (the usual place), else null, as
 * Walle answers for an APK without a channel.
 */
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    @SuppressWarnings("deprecation") // Bundle.get: the value may be a number
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData != null ? info.metaData.get("UMENG_CHANNEL") : null;
            return channel != null ? channel.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
