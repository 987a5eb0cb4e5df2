// Stand-in for Highcharts' HITitle: the chart library is not served to this build; keeps its text.
package com.highsoft.highcharts.common.hichartsclasses;

public class HITitle {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
