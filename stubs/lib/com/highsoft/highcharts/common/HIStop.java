// Stand-in for Highcharts' HIStop: the chart library is not served to this build; one colour stop
// of a gradient.
package com.highsoft.highcharts.common;

public class HIStop {
    private final float position;
    private final HIColor color;

    public HIStop(float position, HIColor color) {
        this.position = position;
        this.color = color;
    }
}
