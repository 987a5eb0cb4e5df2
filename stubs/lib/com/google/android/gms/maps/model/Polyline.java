// Stand-in for Google Maps' Polyline: the Maps SDK is not on this host; keeps the points and style
// of a line on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final MapOverlays owner;
    private List<LatLng> points;
    private final float width;
    private final int color;

    Polyline(MapOverlays owner, PolylineOptions options) {
        this.owner = owner;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
    }

    /** Returns a copy: changes show on the map only through setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        owner.changed();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }
}
