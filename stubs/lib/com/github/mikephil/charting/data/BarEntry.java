// Stand-in for MPAndroidChart's BarEntry (3.0.x API): the chart library is not served to this build;
// one bar's (x, y).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
