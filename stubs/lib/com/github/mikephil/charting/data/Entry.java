// Stand-in for MPAndroidChart's Entry (3.0.x API): the chart library is not served to this build;
// one (x, y) point, optionally with an icon.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float x;
    private final float y;
    private final Drawable icon;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }
}
