package com.ellenia.chaomeng.widget;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.ellenia.chaomeng.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a ride route found by the route search: one polyline from the start through every
 * step's points to the target, a node marker at the start of each step (while node icons are
 * visible) and the start and end markers.
 */
public class RideRouteOverlay extends RouteOverlay {

    private final RidePath ridePath;

    private final LatLonPoint start;

    private final LatLonPoint target;

    private final int color;

    private final boolean dottedLine;

    public RideRouteOverlay(Context context, AMap amap, RidePath path, LatLonPoint start,
                            LatLonPoint target, int color, boolean dottedLine) {
        super(context);
        this.mAMap = amap;
        this.ridePath = path;
        this.start = start;
        this.target = target;
        this.color = color;
        this.dottedLine = dottedLine;
        this.startPoint = AMapUtil.convertToLatLng(start);
        this.endPoint = AMapUtil.convertToLatLng(target);
    }

    @Override
    protected int getRideColor() {
        return color;
    }

    /**
     * Adds the route to the map. A failure part way is printed; what was added stays until
     * {@link #removeFromMap()}.
     */
    public void addToMap() {
        try {
            PolylineOptions options = new PolylineOptions();
            options.setDottedLine(dottedLine);
            options.color(getRideColor()).width(getRouteWidth());

            ArrayList<LatLng> points = new ArrayList<>();
            points.add(startPoint);
            for (RideStep step : steps()) {
                List<LatLng> stepPoints = AMapUtil.convertArrList(step.getPolyline());
                if (!stepPoints.isEmpty()) {
                    addStationMarker(stepPoints.get(0));
                }
                points.addAll(stepPoints);
            }
            points.add(endPoint);
            options.addAll(points);

            addStartAndEndMarker();
            addPolyLine(options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the camera so that the whole route, start and target included, is in view.
     */
    public void zoomToSpan() {
        if (mAMap == null) {
            return;
        }
        double minLat = Math.min(start.getLatitude(), target.getLatitude());
        double maxLat = Math.max(start.getLatitude(), target.getLatitude());
        double minLng = Math.min(start.getLongitude(), target.getLongitude());
        double maxLng = Math.max(start.getLongitude(), target.getLongitude());
        for (RideStep step : steps()) {
            List<LatLonPoint> polyline = step.getPolyline();
            if (polyline == null) {
                continue;
            }
            for (LatLonPoint point : polyline) {
                minLat = Math.min(minLat, point.getLatitude());
                maxLat = Math.max(maxLat, point.getLatitude());
                minLng = Math.min(minLng, point.getLongitude());
                maxLng = Math.max(maxLng, point.getLongitude());
            }
        }
        // upper-left and lower-right corners, as UIMap passes them
        float zoom = mAMap.getZoomToSpanLevel(new LatLng(maxLat, minLng), new LatLng(minLat, maxLng));
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }

    private List<RideStep> steps() {
        List<RideStep> steps = ridePath == null ? null : ridePath.getSteps();
        return steps == null ? new ArrayList<RideStep>() : steps;
    }
}
