/*
 * Stand-in for AMap's com.amap.api.maps.LocationSource: the interface through which the stand-in AMap
 * asks the app for fixes when its location layer is enabled (the real map renderer can't run here).
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
