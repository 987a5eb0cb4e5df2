// Stand-in for Highcharts' HIXAxis: the chart library is not served to this build; keeps the axis type.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIXAxis {
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
