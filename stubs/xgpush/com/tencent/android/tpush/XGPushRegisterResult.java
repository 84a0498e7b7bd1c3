/*
 * Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushRegisterResult: the device token of a
 * registration (plain stand-in for the push service; see XGPushManager and XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
