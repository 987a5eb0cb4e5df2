// Stand-in for Google Maps' OnMapReadyCallback: the Maps SDK is not on this host; receives the
// stand-in GoogleMap from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
