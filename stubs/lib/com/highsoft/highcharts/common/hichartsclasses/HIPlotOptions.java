// Stand-in for Highcharts' HIPlotOptions: the chart library is not served to this build; keeps the area plot options.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIPlotOptions {
    private HIArea area;

    public void setArea(HIArea area) {
        this.area = area;
    }

    public HIArea getArea() {
        return area;
    }
}
