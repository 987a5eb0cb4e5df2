// Stand-in for Highcharts' HIMarker: the chart library is not served to this build; keeps the point marker radius.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIMarker {
    private Number radius;

    public void setRadius(Number radius) {
        this.radius = radius;
    }
}
