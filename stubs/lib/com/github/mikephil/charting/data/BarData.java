// Stand-in for MPAndroidChart's BarData (3.0.x API): the chart library is not served to this build;
// the bar data sets with the bar width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
