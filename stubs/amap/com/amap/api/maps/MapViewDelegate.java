/*
 * Part of the stand-in for AMap's 3D map views (not an SDK type): the state that MapView and
 * TextureMapView share. The real views render with native OpenGL code that can't load on a JVM.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class MapViewDelegate {
    final AMap map;
    private final View view;
    private boolean created;
    private boolean attached;
    private boolean loaded;
    private boolean destroyed;
    private float downX;
    private float downY;

    MapViewDelegate(View view, AMapOptions options) {
        this.view = view;
        this.map = new AMap(view, options);
        view.setWillNotDraw(false);
        view.setClickable(true);
    }

    void onCreate(Bundle savedInstanceState) {
        created = true;
        map.restoreState(savedInstanceState);
        tryLoad();
    }

    void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            map.saveState(outState);
        }
    }

    void onAttachedToWindow() {
        attached = true;
        tryLoad();
    }

    void onDestroy() {
        destroyed = true;
        map.clear(false);
    }

    /** A tap (down and up within the touch slop) is a map click. */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop && !destroyed) {
                    map.dispatchClick(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** The map "loads" once it is both created and attached: onMapLoaded is posted to the main looper. */
    private void tryLoad() {
        if (created && attached && !loaded && !destroyed) {
            loaded = true;
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        map.dispatchMapLoaded();
                    }
                }
            });
        }
    }
}
