// Stand-in for Highcharts' HIHover: the chart library is not served to this build; keeps the line width on hover.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIHover {
    private Number lineWidth;

    public void setLineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
    }
}
