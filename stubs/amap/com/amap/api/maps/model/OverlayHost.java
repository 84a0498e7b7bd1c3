/*
 * Part of the stand-in for AMap's 3D map SDK (not an SDK type): what a Marker or Polyline tells the
 * map that owns it. The stand-in AMap implements it; the real renderer can't run here.
 */
package com.amap.api.maps.model;

public interface OverlayHost {
    /** The marker or polyline was removed from the map. */
    void onOverlayRemoved(Object overlay);

    /** Something drawn changed (position, visibility, style). */
    void onOverlayChanged();

    /** The marker's info window is to be shown (true) or hidden (false). */
    void onInfoWindowRequested(Marker marker, boolean show);

    /** Whether this marker's info window is the one shown. */
    boolean isInfoWindowShown(Marker marker);
}
