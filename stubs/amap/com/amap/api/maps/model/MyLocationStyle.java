/*
 * Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle: a plain value the stand-in AMap keeps
 * (the real map renderer can't run here).
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int myLocationType = 4;

    /** The SDK's LOCATION_TYPE_* value (default 4, follow the fix with a rotating marker). */
    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
