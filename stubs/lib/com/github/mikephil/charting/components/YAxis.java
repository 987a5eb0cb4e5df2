// Stand-in for MPAndroidChart's YAxis (3.0.x API): the chart library is not served to this build;
// keeps whether the zero line shows.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
