/*
 * Stand-in for AMap's com.amap.api.maps.AMap, the controller of the 3D map. Plain stand-in: the real
 * SDK renders with native OpenGL code that can't load on a JVM. This one keeps the camera, markers,
 * polylines, settings and listeners, and draws them simply (Web Mercator projection) on the stand-in
 * MapView/TextureMapView that owns it.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera and overlays and paints them on the owning view through a flat projection that
 * scales Web Mercator world coordinates by 256 dp times two to the power of the zoom. Each marker
 * and polyline is given the private host, whose callbacks remove it from the lists, track the one
 * marker whose info window is open and ask for a redraw. Enabling the location layer activates the
 * location source with myLocationListener, whose fixes may move the camera. Most changes end in
 * invalidate, which posts a redraw, so draw paints whatever state holds when the frame runs.
 */
public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** The SDK's default camera: Beijing at zoom 10. */
    static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(39.924216, 116.3978653), 10f, 0f, 0f);
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    private static final int TILE_DP = 256;
    private static final String STATE_LAT = "amap.camera.lat";
    private static final String STATE_LNG = "amap.camera.lng";
    private static final String STATE_ZOOM = "amap.camera.zoom";

    private final View view;
    private CameraPosition camera;
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapClickListener onMapClickListener;

    private final OverlayHost host = new OverlayHost() {
        @Override
        public void onOverlayRemoved(Object overlay) {
            if (overlay == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            markers.remove(overlay);
            polylines.remove(overlay);
            invalidate();
        }

        @Override
        public void onOverlayChanged() {
            invalidate();
        }

        @Override
        public void onInfoWindowRequested(Marker marker, boolean show) {
            if (show) {
                // With no adapter, or one that returns null from both methods, no window is drawn,
                // unlike the SDK, which then shows its default window with the marker's title and
                // snippet.
                View window = null;
                if (infoWindowAdapter != null) {
                    window = infoWindowAdapter.getInfoWindow(marker);
                    if (window == null) {
                        window = infoWindowAdapter.getInfoContents(marker);
                    }
                }
                infoWindowMarker = marker;
                infoWindowView = window;
            } else if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            invalidate();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean first = myLocation == null;
            myLocation = location;
            if (location != null) {
                int type = myLocationStyle.getMyLocationType();
                // 1 centres once; 2, 3 and 4 follow every fix (the SDK's LOCATE/FOLLOW/ROTATE types).
                if ((type == 1 && first) || (type >= 2 && type <= 4)) {
                    camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                            camera.zoom, camera.tilt, camera.bearing);
                }
            }
            invalidate();
        }
    };

    AMap(View view, AMapOptions options) {
        this.view = view;
        CameraPosition initial = options != null ? options.getCamera() : null;
        this.camera = initial != null ? initial : DEFAULT_CAMERA;
    }

    // ---- listeners and settings ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** Called once the map view has been created (onCreate) and attached to a window. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    /** Called with the point under a tap on the map view. */
    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style != null ? style : new MyLocationStyle();
        invalidate();
    }

    /** A source set while the location layer is on is activated at once (the old one deactivated). */
    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        this.locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(myLocationListener);
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turning the location layer on activates the location source; turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        invalidate();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** The stand-in does not animate: the camera is set at once, then the callback is told. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * The duration is ignored and onFinish runs before this returns, so onCancel is never called,
     * unlike the SDK, which animates over durationMs and can cancel.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The largest zoom at which both points fit in the map view. */
    public float getZoomToSpanLevel(LatLng a, LatLng b) {
        return zoomToFit(a, b, 0);
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    /** The markers on the map (the stand-in returns all of them, in the order they were added). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Not in the SDK: the polylines on the map, in the order they were added (for inspection). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        clear(false);
    }

    /** Removes every marker and polyline; the my-location dot is kept when asked (true). */
    public void clear(boolean isKeepMyLocationOverlay) {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
        if (!isKeepMyLocationOverlay) {
            myLocation = null;
        }
        invalidate();
    }

    // ---- used by the stand-in map views ----

    void dispatchMapLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    void dispatchClick(float x, float y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void saveState(Bundle outState) {
        outState.putDouble(STATE_LAT, camera.target.latitude);
        outState.putDouble(STATE_LNG, camera.target.longitude);
        outState.putFloat(STATE_ZOOM, camera.zoom);
    }

    void restoreState(Bundle savedState) {
        if (savedState != null && savedState.containsKey(STATE_LAT)) {
            camera = new CameraPosition(new LatLng(savedState.getDouble(STATE_LAT), savedState.getDouble(STATE_LNG)),
                    savedState.getFloat(STATE_ZOOM), camera.tilt, camera.bearing);
        }
    }

    /** Largest zoom that shows both points inside the view less padding px on each side. */
    float zoomToFit(LatLng a, LatLng b, int padding) {
        double[] pa = world(a);
        double[] pb = world(b);
        float availableWidth = Math.max(1, viewWidth() - 2 * padding);
        float availableHeight = Math.max(1, viewHeight() - 2 * padding);
        double tile = TILE_DP * density();
        double zoom = MAX_ZOOM;
        double dx = Math.abs(pa[0] - pb[0]);
        double dy = Math.abs(pa[1] - pb[1]);
        if (dx > 0) {
            zoom = Math.min(zoom, log2(availableWidth / (tile * dx)));
        }
        if (dy > 0) {
            zoom = Math.min(zoom, log2(availableHeight / (tile * dy)));
        }
        return clampZoom((float) zoom);
    }

    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            if (!polyline.isVisible() || points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            float width = Math.max(1f, polyline.getWidth());
            paint.setPathEffect(polyline.isDottedLine() ? new DashPathEffect(new float[]{width * 2, width * 2}, 0) : null);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);

        if (myLocationEnabled && myLocation != null) {
            PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density(), paint);
            paint.setColor(Color.rgb(0x3A, 0x8B, 0xF7));
            canvas.drawCircle(p.x, p.y, 6 * density(), paint);
        }

        for (Marker marker : markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            MarkerOptions options = marker.getOptions();
            BitmapDescriptor icon = marker.getIcon();
            float top;
            if (icon != null) {
                Bitmap bitmap = icon.getBitmap();
                float left = p.x - options.getAnchorU() * bitmap.getWidth();
                top = p.y - options.getAnchorV() * bitmap.getHeight();
                canvas.save();
                canvas.rotate(-marker.getRotateAngle(), p.x, p.y);
                canvas.drawBitmap(bitmap, left, top, null);
                canvas.restore();
            } else {
                float r = 8 * density();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0xE6, 0x4F, 0x4E));
                canvas.drawCircle(p.x, p.y - r, r, paint);
                top = p.y - 2 * r;
            }
            if (marker == infoWindowMarker && infoWindowView != null) {
                View window = infoWindowView;
                if (window.getWidth() == 0 && window.getHeight() == 0) {
                    int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    window.measure(unspecified, unspecified);
                    window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                }
                canvas.save();
                canvas.translate(p.x - window.getWidth() / 2f, top - window.getHeight());
                window.draw(canvas);
                canvas.restore();
            }
        }
    }

    // ---- projection ----

    private void applyCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        CameraPosition next = update.apply(this, camera);
        camera = new CameraPosition(next.target, clampZoom(next.zoom), next.tilt, next.bearing);
        invalidate();
    }

    /**
     * Tilt and bearing stay in the camera but are ignored here and in fromScreen, so the map is
     * always drawn flat and north-up, unlike the SDK, which tilts and rotates the view.
     */
    private PointF toScreen(LatLng point) {
        double[] c = world(camera.target);
        double[] w = world(point);
        double size = worldSize();
        double dx = w[0] - c[0];
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new PointF((float) (viewWidth() / 2.0 + dx * size), (float) (viewHeight() / 2.0 + (w[1] - c[1]) * size));
    }

    private LatLng fromScreen(float x, float y) {
        double[] c = world(camera.target);
        double size = worldSize();
        double wx = c[0] + (x - viewWidth() / 2.0) / size;
        double wy = c[1] + (y - viewHeight() / 2.0) / size;
        double lng = wx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lng);
    }

    /** Web Mercator world coordinates in [0, 1]. */
    private static double[] world(LatLng point) {
        double x = (point.longitude + 180.0) / 360.0;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{x, y};
    }

    private double worldSize() {
        return TILE_DP * density() * Math.pow(2, camera.zoom);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** The view's size, or the screen's before the view is laid out. */
    private int viewWidth() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int viewHeight() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }

    private static float clampZoom(float zoom) {
        if (Float.isNaN(zoom)) {
            return MAX_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private void invalidate() {
        view.postInvalidate();
    }
}
