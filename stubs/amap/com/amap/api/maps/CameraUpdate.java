/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate: a change that the stand-in AMap applies to the
 * camera it keeps (the real map renderer can't run here). Made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, given the map's current one. */
    abstract CameraPosition apply(AMap map, CameraPosition current);
}
