// Stand-in for MPAndroidChart's LineDataSet (3.0.x API): the chart library is not served to this
// build; the points of one line with its circle, width and fill styling.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int circleColor = 0xff8cebff;
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = 0xff8cebff;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
