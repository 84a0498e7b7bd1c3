// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshHeader (not
// served): the view shown above the content while it is pulled down and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    @NonNull
    View getView();

    /** Called whenever the layout's state changes. */
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /** Called when a refresh ends, before the header is hidden. */
    void onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}
