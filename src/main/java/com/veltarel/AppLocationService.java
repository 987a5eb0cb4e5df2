package com.veltarel;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Reads the device's last known location. The caller must hold the location permissions.
 */
public class AppLocationService implements LocationListener {

    private LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known location of the provider, or null when it is off or knows none yet. An
     * update is asked for too, so a later call finds a fresher fix.
     */
    public Location getLocation(String provider) {
        if (locationManager != null && locationManager.isProviderEnabled(provider)) {
            locationManager.requestSingleUpdate(provider, this, null);
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
