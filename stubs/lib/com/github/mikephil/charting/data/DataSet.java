// Stand-in for MPAndroidChart's DataSet (3.0.x API): the chart library is not served to this build;
// keeps a data set's entries, label and value/form styling.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> values;
    private final String label;
    private int color = 0xff8cebff;
    private Typeface valueTypeface;
    private float valueTextSize = 17f;
    private float formLineWidth = Float.NaN;
    private float formSize = Float.NaN;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public void setFormSize(float size) {
        formSize = size;
    }
}
