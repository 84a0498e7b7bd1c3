// Stand-in for Sofia (com.yanzhenjie.sofia.Sofia), not served: sets an activity's status and
// navigation bar colours and the system UI flags through its window. The settings of an activity
// are kept, so later calls (e.g. a new alpha) apply on top of earlier ones.
package com.yanzhenjie.sofia;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;

public final class Sofia {

    private static final Map<Activity, Bar> BARS = new WeakHashMap<>();

    private Sofia() {
    }

    @NonNull
    public static synchronized Bar with(@NonNull Activity activity) {
        Bar bar = BARS.get(activity);
        if (bar == null) {
            bar = new Bar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }
}
