// Stand-in for Highcharts' HIYAxis: the chart library is not served to this build; keeps the axis title.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIYAxis {
    private HITitle title;

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public HITitle getTitle() {
        return title;
    }
}
