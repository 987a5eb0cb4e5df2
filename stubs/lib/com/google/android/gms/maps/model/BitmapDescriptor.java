// Stand-in for Google Maps' BitmapDescriptor: the Maps SDK is not on this host; wraps the marker
// image the app gives (a bitmap, or a default-marker hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
