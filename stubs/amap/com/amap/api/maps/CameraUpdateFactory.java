/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory: camera changes for the stand-in AMap
 * (the real map renderer can't run here).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centre on the point at the zoom; a null point keeps the centre. */
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                return new CameraPosition(target != null ? target : current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Keep the centre, change the zoom. */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Keep the zoom, move the centre. */
    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                return new CameraPosition(target != null ? target : current.target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Centre on the bounds at the largest zoom that shows them inside the view less the padding (px). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map, CameraPosition current) {
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                float zoom = map.zoomToFit(bounds.southwest, bounds.northeast, padding);
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }
}
