// Stand-in for Highcharts' HIOptions: the chart library is not served to this build; all options of one chart.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/**
 * Only stores each option in a private field, with setters and no getters, unlike Highcharts'
 * HIOptions, which also has getters for them and passes them on to the chart.
 */
public class HIOptions {
    private HIChart chart;
    private HIExporting exporting;
    private HICredits credits;
    private HITitle title;
    private HISubtitle subtitle;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;
    private HILegend legend;
    private HIPlotOptions plotOptions;
    private ArrayList<HISeries> series;

    public void setChart(HIChart chart) {
        this.chart = chart;
    }

    public void setExporting(HIExporting exporting) {
        this.exporting = exporting;
    }

    public void setCredits(HICredits credits) {
        this.credits = credits;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public void setSubtitle(HISubtitle subtitle) {
        this.subtitle = subtitle;
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
        this.yAxis = yAxis;
    }

    public void setLegend(HILegend legend) {
        this.legend = legend;
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
        this.plotOptions = plotOptions;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }
}
