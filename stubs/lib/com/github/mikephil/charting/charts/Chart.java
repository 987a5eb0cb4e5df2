// Stand-in for MPAndroidChart's Chart (3.0.x API): the chart library is not served to this build. A
// plain android View that keeps the data, description, legend, x axis and offsets it is given;
// nothing is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.DataRenderer;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final DataRenderer renderer = new DataRenderer();
    private final float[] extraOffsets = new float[4];
    private int animationMillisY;
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public DataRenderer getRenderer() {
        return renderer;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * This stub only stores the duration and nothing animates, unlike MPAndroidChart, where
     * animateY animates the chart's values along the y axis over that many milliseconds.
     */
    public void animateY(int durationMillis) {
        animationMillisY = durationMillis;
    }
}
