/*
 * Stand-in for AMap's com.amap.api.services.route.RouteSearch (search SDK). Plain stand-in for a
 * server: the SDK asks AMap's route servers; this one computes the answer from the two points alone.
 * calculateRideRouteAsyn answers on the main looper (as the SDK's callbacks arrive) with code 1000 and
 * one direct RidePath: distance = great-circle distance, duration at a riding speed of 15 km/h, one
 * RideStep whose polyline runs straight from the start to the target. A query without both points is
 * answered with code 1901 (invalid parameter) and a null result.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    /** 15 km/h in metres per second. */
    private static final double RIDE_SPEED_MPS = 15000.0 / 3600.0;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                FromAndTo fromAndTo = query != null ? query.getFromAndTo() : null;
                if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
                    listener.onRideRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                listener.onRideRouteSearched(directRide(fromAndTo.getFrom(), fromAndTo.getTo()), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static RideRouteResult directRide(LatLonPoint from, LatLonPoint to) {
        float distance = (float) distance(from, to);
        long duration = Math.round(distance / RIDE_SPEED_MPS);

        RideStep step = new RideStep();
        step.setPolyline(new ArrayList<>(List.of(from.copy(), to.copy())));
        step.setDistance(distance);
        step.setDuration(duration);
        step.setInstruction("骑行" + Math.round(distance) + "米到达终点");
        step.setAction("直行");

        RidePath path = new RidePath();
        path.setDistance(distance);
        path.setDuration(duration);
        path.setSteps(new ArrayList<>(Collections.singletonList(step)));

        RideRouteResult result = new RideRouteResult();
        result.setStartPos(from.copy());
        result.setTargetPos(to.copy());
        result.setPaths(new ArrayList<>(Collections.singletonList(path)));
        return result;
    }

    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }
}
