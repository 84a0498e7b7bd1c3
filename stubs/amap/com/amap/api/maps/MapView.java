/*
 * Stand-in for AMap's com.amap.api.maps.MapView, the map view (GLSurfaceView based in the SDK).
 * Plain stand-in: the real view renders with native OpenGL code that can't load on a JVM. This is an
 * ordinary FrameLayout that owns a stand-in AMap, draws the map's camera, markers and polylines
 * simply, reports taps as map clicks and calls onMapLoaded once it is created (onCreate) and attached
 * to a window.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapViewDelegate delegate;

    public MapView(Context context) {
        this(context, (AMapOptions) null);
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        delegate = new MapViewDelegate(this, options);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new MapViewDelegate(this, null);
    }

    public AMap getMap() {
        return delegate.map;
    }

    public void onCreate(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }

    /** Saves the camera into the bundle; onCreate restores it. */
    public void onSaveInstanceState(Bundle outState) {
        delegate.onSaveInstanceState(outState);
    }

    /** Nothing to resume: the stand-in renders only when drawn. */
    public void onResume() {
    }

    /** Nothing to pause: the stand-in renders only when drawn. */
    public void onPause() {
    }

    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        delegate.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        delegate.map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return delegate.onTouchEvent(event);
    }
}
