// Stand-in for MPAndroidChart's BarChart (3.0.x API): the chart library is not served to this build;
// a plain view (placed in layouts by class name) that keeps the BarData it is given. No drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
