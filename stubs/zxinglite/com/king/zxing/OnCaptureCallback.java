// Stand-in for zxing-lite 1.x's com.king.zxing.OnCaptureCallback (not served in its 1.x form).
package com.king.zxing;

public interface OnCaptureCallback {

    /**
     * The text of a decoded code. Return true to keep the result to yourself; false lets the
     * helper return it to the caller of the activity and finish it.
     */
    boolean onResultCallback(String result);
}
