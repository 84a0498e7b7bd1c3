package com.ellenia.chaomeng.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: keeps what a route put on the map (start and end markers, node
 * markers, polylines) so that {@link #removeFromMap()} can take it all off again. A subclass sets
 * {@code mAMap}, {@code startPoint} and {@code endPoint} and then draws with the protected helpers.
 * The marker icons are drawn in code as round dots, so no image resource is needed.
 */
public class RouteOverlay {

    protected final Context mContext;

    protected AMap mAMap;

    protected LatLng startPoint;

    protected LatLng endPoint;

    protected Marker startMarker;

    protected Marker endMarker;

    protected final List<Marker> stationMarkers = new ArrayList<>();

    protected final List<Polyline> allPolyLines = new ArrayList<>();

    protected boolean nodeIconVisible = true;

    private BitmapDescriptor rideBitmapDescriptor;

    public RouteOverlay(Context context) {
        this.mContext = context;
    }

    /**
     * Removes everything this overlay added to the map.
     */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        removeStationMarkers();
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        allPolyLines.clear();
    }

    /**
     * Node markers are only added while this is true; turning it off also removes those already
     * on the map.
     */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
        if (!visible) {
            removeStationMarkers();
        }
    }

    protected void addStartAndEndMarker() {
        startMarker = mAMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(getStartBitmapDescriptor())
                .anchor(0.5f, 0.5f));
        endMarker = mAMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(getEndBitmapDescriptor())
                .anchor(0.5f, 0.5f));
    }

    /**
     * Adds a node marker at {@code position}, unless node icons are hidden.
     */
    protected void addStationMarker(LatLng position) {
        if (!nodeIconVisible || position == null) {
            return;
        }
        Marker marker = mAMap.addMarker(new MarkerOptions()
                .position(position)
                .icon(getRideBitmapDescriptor())
                .anchor(0.5f, 0.5f));
        if (marker != null) {
            stationMarkers.add(marker);
        }
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options == null) {
            return;
        }
        Polyline polyline = mAMap.addPolyline(options);
        if (polyline != null) {
            allPolyLines.add(polyline);
        }
    }

    /**
     * The colour of the route line; subclasses pass their own.
     */
    protected int getRideColor() {
        return Color.parseColor("#537edc");
    }

    /**
     * Line width in pixels: 5dp.
     */
    protected float getRouteWidth() {
        return 5 * mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * A small dot in the route colour, for the nodes along a ride.
     */
    protected BitmapDescriptor getRideBitmapDescriptor() {
        if (rideBitmapDescriptor == null) {
            rideBitmapDescriptor = dot(getRideColor(), 3);
        }
        return rideBitmapDescriptor;
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return dot(Color.parseColor("#31c27c"), 6);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return dot(Color.parseColor("#ff5a5a"), 6);
    }

    private void removeStationMarkers() {
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
    }

    /**
     * A filled circle of {@code radiusDp} with a white 2dp ring.
     */
    private BitmapDescriptor dot(int color, int radiusDp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        float radius = radiusDp * density;
        float ring = 2 * density;
        int size = (int) Math.ceil(2 * (radius + ring));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, radius + ring, paint);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
