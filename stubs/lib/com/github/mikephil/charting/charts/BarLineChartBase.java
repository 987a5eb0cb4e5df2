// Stand-in for MPAndroidChart's BarLineChartBase (3.0.x API): the chart library is not served to
// this build; adds the two y axes, grid background and borders a bar or line chart keeps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private int gridBackgroundColor = 0xfff0f0f0;
    private boolean drawGridBackground;
    private boolean drawBorders;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }
}
