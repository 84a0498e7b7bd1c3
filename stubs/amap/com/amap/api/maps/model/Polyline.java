/*
 * Stand-in for AMap's com.amap.api.maps.model.Polyline: a line kept and drawn by the stand-in AMap
 * (the real map renderer can't run here).
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's Polyline, this class has no getId() and no z-index.
 */
public final class Polyline {
    private final OverlayHost host;
    private final List<LatLng> points;
    private int color;
    private float width;
    private boolean dottedLine;
    private boolean visible;

    public Polyline(PolylineOptions options, OverlayHost host) {
        this.host = host;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.dottedLine = options.isDottedLine();
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
        host.onOverlayChanged();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        host.onOverlayChanged();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        host.onOverlayChanged();
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        host.onOverlayChanged();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.onOverlayChanged();
    }

    public void remove() {
        host.onOverlayRemoved(this);
    }
}
