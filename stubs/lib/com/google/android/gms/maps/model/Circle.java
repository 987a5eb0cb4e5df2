// Stand-in for Google Maps' Circle: the Maps SDK is not on this host; keeps centre, radius (metres)
// and style of a circle on the stand-in map.
package com.google.android.gms.maps.model;

public final class Circle {
    private final MapOverlays owner;
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private boolean visible;

    Circle(MapOverlays owner, CircleOptions options) {
        this.owner = owner;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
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
