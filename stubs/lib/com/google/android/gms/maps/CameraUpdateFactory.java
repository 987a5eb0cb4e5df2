// Stand-in for Google Maps' CameraUpdateFactory: the Maps SDK is not on this host; makes the camera
// moves the stand-in GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return CameraUpdate.to(cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return CameraUpdate.to(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return CameraUpdate.to(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdate.fit(bounds, -1, -1, padding);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return CameraUpdate.fit(bounds, width, height, padding);
    }
}
