// Stand-in for Highcharts' HIChartView: the chart library (a web-view renderer) is not served to
// this build. A plain android View (placed in layouts by class name) that keeps the options it is
// given; reload() takes them up again. Nothing is drawn.
package com.highsoft.highcharts.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.highsoft.highcharts.common.hichartsclasses.HIOptions;

public class HIChartView extends View {
    private HIOptions options;

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(HIOptions options) {
        this.options = options;
    }

    public void reload() {
        invalidate();
    }
}
