/*
 * Stand-in for AMap's com.amap.api.maps.model.CameraPosition: a plain value class (the real map
 * renderer can't run here).
 */
package com.amap.api.maps.model;

/**
 * Unlike the SDK's CameraPosition, this class has no builder() or fromLatLngZoom factory.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return (target == null ? other.target == null : target.equals(other.target))
                && zoom == other.zoom && tilt == other.tilt && bearing == other.bearing;
    }

    @Override
    public int hashCode() {
        int h = target == null ? 0 : target.hashCode();
        h = h * 31 + Float.floatToIntBits(zoom);
        h = h * 31 + Float.floatToIntBits(tilt);
        return h * 31 + Float.floatToIntBits(bearing);
    }

    @Override
    public String toString() {
        return "target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing;
    }
}
