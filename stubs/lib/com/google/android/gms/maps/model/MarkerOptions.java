// Stand-in for Google Maps' MarkerOptions: the Maps SDK is not on this host; collects what a new
// marker starts with.
package com.google.android.gms.maps.model;

/**
 * Lacks the Maps SDK's anchor, alpha and visible setters; new markers start visible, anchored at
 * (0.5, 1).
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    float rotation;
    boolean flat;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
