/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationListener: receives the fixes of the stand-in
 * AMapLocationClient (a device stand-in, see there).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
