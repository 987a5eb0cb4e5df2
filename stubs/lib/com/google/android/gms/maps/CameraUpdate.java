// Stand-in for Google Maps' CameraUpdate: the Maps SDK is not on this host; a camera move that the
// stand-in GoogleMap applies to its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21f;
    private static final int FALLBACK_SIZE = 256;

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    private CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds,
                         int width, int height, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    static CameraUpdate to(CameraPosition position) {
        return new CameraUpdate(position, null, Float.NaN, null, 0, 0, 0);
    }

    static CameraUpdate to(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom, null, 0, 0, 0);
    }

    /** A width of -1 means "the map view's own size". */
    static CameraUpdate fit(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, null, Float.NaN, bounds, width, height, padding);
    }

    CameraPosition applyTo(CameraPosition current, int viewWidth, int viewHeight) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        int w = width < 0 ? viewWidth : width;
        int h = width < 0 ? viewHeight : height;
        // If the view has no size yet, this stub fits the bounds into a 256 px square. The Maps
        // SDK instead throws IllegalStateException for a bounds update made before the map has
        // been laid out.
        if (w <= 0 || h <= 0) {
            w = FALLBACK_SIZE;
            h = FALLBACK_SIZE;
        }
        // Spans in world pixels at zoom 0 (a 256 px wide world); each zoom level doubles them.
        double spanX = (GoogleMap.worldX(bounds.northeast.longitude) - GoogleMap.worldX(bounds.southwest.longitude)) * 256;
        double spanY = (GoogleMap.worldY(bounds.southwest.latitude) - GoogleMap.worldY(bounds.northeast.latitude)) * 256;
        double fitX = spanX > 0 ? Math.log(Math.max(1, w - 2 * padding) / spanX) / Math.log(2) : MAX_ZOOM;
        double fitY = spanY > 0 ? Math.log(Math.max(1, h - 2 * padding) / spanY) / Math.log(2) : MAX_ZOOM;
        float fitted = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(fitX, fitY)));
        return new CameraPosition(bounds.getCenter(), fitted, 0, 0);
    }
}
