// Stand-in for Google Maps' Polygon: the Maps SDK is not on this host; keeps the outline and style
// of a polygon on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final MapOverlays owner;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private boolean visible;

    Polygon(MapOverlays owner, PolygonOptions options) {
        this.owner = owner;
        points = new ArrayList<LatLng>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.changed();
    }

    public void remove() {
        owner.remove(this);
    }
}
