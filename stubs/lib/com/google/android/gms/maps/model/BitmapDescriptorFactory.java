// Stand-in for Google Maps' BitmapDescriptorFactory: the Maps SDK is not on this host; wraps bitmaps
// and default-marker hues in BitmapDescriptors.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
