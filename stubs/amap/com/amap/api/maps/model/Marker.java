/*
 * Stand-in for AMap's com.amap.api.maps.model.Marker: a marker kept by the stand-in AMap, which
 * draws it (the real map renderer can't run here). It keeps the options it was added with.
 */
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final OverlayHost host;
    private LatLng position;
    private boolean visible;
    private float rotateAngle;

    public Marker(MarkerOptions options, OverlayHost host) {
        this.options = options;
        this.host = host;
        this.position = options.getPosition();
        this.visible = options.isVisible();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.onOverlayChanged();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.onOverlayChanged();
    }

    /** Degrees, counter-clockwise, as the SDK's marker rotation. */
    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        host.onOverlayChanged();
    }

    /** Asks the map's InfoWindowAdapter for the window and shows it; only one window shows at a time. */
    public void showInfoWindow() {
        host.onInfoWindowRequested(this, true);
    }

    public void hideInfoWindow() {
        host.onInfoWindowRequested(this, false);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.onOverlayRemoved(this);
    }

    public void destroy() {
        remove();
    }
}
