// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.ImmersionBar), not served (3.x is served under
// another package): the calls this code makes. The status bar's height comes from Android's
// dimen; keyboardEnable(true) makes the window resize for the soft keyboard once init() applies
// the settings, so the keyboard does not cover the input fields.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class ImmersionBar {

    private final Activity activity;
    private boolean keyboardEnable = false;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /** The settings of [activity], applied by init(). */
    public static ImmersionBar with(@NonNull Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (keyboardEnable) {
            int mode = activity.getWindow().getAttributes().softInputMode;
            activity.getWindow().setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /** The status bar height in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(@NonNull Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
