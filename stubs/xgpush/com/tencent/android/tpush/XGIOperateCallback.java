/*
 * Stand-in for Tencent XG push's com.tencent.android.tpush.XGIOperateCallback: the result of an
 * operation of the stand-in XGPushManager (a plain stand-in for the push service, see there).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
