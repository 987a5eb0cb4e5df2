// Stand-in for Google Maps' PolygonOptions: the Maps SDK is not on this host; collects the outline
// and style of a new polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10;
    boolean visible = true;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
