// Stand-in for Google Maps' GoogleMap: no map renderer on this host; keeps what the app sets
// (markers, lines, circles, polygons, camera, map type, settings, listeners) and answers taps on
// its plain view the way a map does.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapCanvas view;
    private final UiSettings uiSettings = new UiSettings();
    private final MapOverlays overlays = new MapOverlays() {
        @Override
        protected void changed() {
            view.refresh();
        }

        @Override
        protected void infoWindowShown(Marker marker) {
            view.showInfoWindow(marker, infoWindowFor(marker));
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapCanvas view) {
        this.view = view;
        view.map = this;
    }

    public void setMapType(int type) {
        mapType = type;
        view.refresh();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * In this stub the traffic, indoor and building flags are only stored and no such layers are
     * drawn, unlike the Maps SDK, which shows them.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /**
     * This stub only stores the flag and does no permission check, and no location dot or button
     * appears. The Maps SDK throws SecurityException when location permission has not been
     * granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The plain map is "loaded" as soon as its view is attached. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return overlays.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return overlays.addPolyline(options);
    }

    public Circle addCircle(CircleOptions options) {
        return overlays.addCircle(options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return overlays.addPolygon(options);
    }

    public void clear() {
        overlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera, view.getWidth(), view.getHeight());
        view.refresh();
    }

    /** The move is applied at once; the callback hears of it on the next main-loop turn. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * This stub ignores durationMs and never calls onCancel. The Maps SDK animates over that
     * duration and calls onCancel if the move is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    boolean isSatellite() {
        return mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID;
    }

    List<Object> shapes() {
        return overlays.shapes();
    }

    private View infoWindowFor(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // In this stub the view from getInfoContents becomes the whole window with no
                // frame around it, unlike the Maps SDK, which places the contents inside its
                // default info window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
            if (window != null) {
                return window;
            }
        }
        if (marker.getTitle() == null) {
            return null;
        }
        TextView text = new TextView(view.getContext());
        text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
        text.setBackgroundColor(0xffffffff);
        text.setTextColor(0xff202020);
        text.setPadding(16, 8, 16, 8);
        return text;
    }

    // Taps and drags on the plain view.

    void tap(float x, float y) {
        Marker marker = view.markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
            }
            return;
        }
        view.hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void drag(Marker marker, float x, float y, boolean first, boolean last) {
        marker.setPosition(fromScreen(x, y));
        if (markerDragListener == null) {
            return;
        }
        if (first) {
            markerDragListener.onMarkerDragStart(marker);
        }
        markerDragListener.onMarkerDrag(marker);
        if (last) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    void panBy(float dx, float dy) {
        LatLng target = fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        view.refresh();
    }

    // Web Mercator projection around the camera target (bearing and tilt are not drawn).

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    PointF toScreen(LatLng point) {
        double size = worldSize();
        double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * size + view.getWidth() / 2.0;
        double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * size + view.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double wx = worldX(camera.target.longitude) + (x - view.getWidth() / 2.0) / size;
        double wy = worldY(camera.target.latitude) + (y - view.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360 - 180);
    }

    /** Pixels per metre at a latitude, for drawing circles. */
    double pixelsPerMetre(double latitude) {
        return worldSize() / (40075016.686 * Math.cos(Math.toRadians(latitude)));
    }
}
