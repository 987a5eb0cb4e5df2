// Stand-in for Google Maps' UiSettings: the Maps SDK is not on this host; keeps which map controls
// the app asks for (the stand-in map shows none).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
