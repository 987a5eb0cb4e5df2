// Stand-in for MPAndroidChart's AxisBase (3.0.x API): the chart library is not served to this build;
// keeps an axis' lines, range, step and value formatter. Nothing is drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float axisMinimum = Float.NaN;
    private float granularity = 1f;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** Older name of setAxisMinimum. */
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
