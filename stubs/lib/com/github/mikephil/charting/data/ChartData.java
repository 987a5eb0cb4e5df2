// Stand-in for MPAndroidChart's ChartData (3.0.x API): the chart library is not served to this
// build; the data sets a chart shows, with their value text styling.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;
    private float valueTextSize;
    private Typeface valueTypeface;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }
}
