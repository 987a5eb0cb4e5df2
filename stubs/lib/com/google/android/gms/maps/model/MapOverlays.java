// Part of the Google Maps stand-in (no class of the real SDK): the markers, lines, circles and
// polygons one stand-in GoogleMap holds, with the map told of each change and of info windows.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class MapOverlays {
    private final List<Object> shapes = new ArrayList<Object>();
    private int nextMarkerId;
    private Marker infoWindowMarker;

    /** Something shown on the map changed. */
    protected abstract void changed();

    /** The marker's info window opens (or is asked for again). */
    protected abstract void infoWindowShown(Marker marker);

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        add(polygon);
        return polygon;
    }

    /** Everything on the map, oldest first. */
    public List<Object> shapes() {
        return new ArrayList<Object>(shapes);
    }

    public void clear() {
        shapes.clear();
        infoWindowMarker = null;
        changed();
    }

    private void add(Object shape) {
        shapes.add(shape);
        changed();
    }

    boolean contains(Object shape) {
        return shapes.contains(shape);
    }

    void remove(Object shape) {
        shapes.remove(shape);
        changed();
    }

    void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowShown(marker);
    }

    void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            changed();
        }
    }

    boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }
}
