// Stand-in for Google Maps' PolylineOptions: the Maps SDK is not on this host; collects the points
// and style of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    float width = 10;
    int color = 0xff000000;
    boolean geodesic;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
