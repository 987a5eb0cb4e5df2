// Stand-in for MPAndroidChart's ComponentBase (3.0.x API): the chart library is not served to this
// build; keeps whether a chart part is shown and its typeface. Nothing is drawn.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean enabled = true;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
