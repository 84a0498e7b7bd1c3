// Stand-in for Sofia's bar settings (com.yanzhenjie.sofia.Bar), not served: each call changes the
// activity's window at once and returns the same Bar for the next call.
package com.yanzhenjie.sofia;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

@SuppressWarnings("deprecation")
public final class Bar {

    private final Activity activity;
    /** The status bar colour as given, and the alpha put over it. */
    private int statusBarColor;
    private int statusBarAlpha = 255;

    Bar(Activity activity) {
        this.activity = activity;
        this.statusBarColor = activity.getWindow().getStatusBarColor();
        this.statusBarAlpha = statusBarColor >>> 24;
    }

    private Window window() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }

    private void setUiFlag(int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    private void applyStatusBarColor() {
        window().setStatusBarColor((statusBarAlpha << 24) | (statusBarColor & 0x00ffffff));
    }

    public Bar statusBarBackground(@ColorInt int color) {
        statusBarColor = color;
        statusBarAlpha = color >>> 24;
        applyStatusBarColor();
        return this;
    }

    /** 0 is fully transparent, 255 opaque. */
    public Bar statusBarBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        statusBarAlpha = Math.max(0, Math.min(alpha, 255));
        applyStatusBarColor();
        return this;
    }

    /** A colour drawable gives the navigation bar its colour; other drawables are not drawn there. */
    public Bar navigationBarBackground(@Nullable Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            window().setNavigationBarColor(((ColorDrawable) drawable).getColor());
        }
        return this;
    }

    /** Lets the content run under the status bar, which is drawn over it. */
    public Bar invasionStatusBar() {
        setUiFlag(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, true);
        return this;
    }

    /** Dark status bar icons and text, for a light background. */
    public Bar statusBarDarkFont() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, true);
        }
        return this;
    }

    /** Light status bar icons and text, for a dark background. */
    public Bar statusBarLightFont() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, false);
        }
        return this;
    }
}
