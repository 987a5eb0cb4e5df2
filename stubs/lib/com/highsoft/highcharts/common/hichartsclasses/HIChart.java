// Stand-in for Highcharts' HIChart: the chart library is not served to this build; keeps the chart's zoom type.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIChart {
    private String zoomType;

    public void setZoomType(String zoomType) {
        this.zoomType = zoomType;
    }
}
