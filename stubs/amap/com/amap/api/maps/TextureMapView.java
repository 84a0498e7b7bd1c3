/*
 * Stand-in for AMap's com.amap.api.maps.TextureMapView, the map view drawn on a TextureView in the SDK.
 * Plain stand-in: the same view as the MapView stand-in (see MapView.java).
 */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AMapOptions options) {
        super(context, options);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
