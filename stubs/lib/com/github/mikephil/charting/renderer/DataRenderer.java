// Stand-in for MPAndroidChart's DataRenderer (3.0.x API): the chart library is not served to this
// build; holds the paint the app sets a shader on. Nothing is drawn.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class DataRenderer {
    private final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaintRender() {
        return renderPaint;
    }
}
