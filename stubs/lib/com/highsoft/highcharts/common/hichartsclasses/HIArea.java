// Stand-in for Highcharts' HIArea: the chart library is not served to this build; an area series with its fill, marker, line width and states.
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIArea extends HISeries {
    private HIColor fillColor;
    private HIMarker marker;
    private Number lineWidth;
    private HIStates states;

    public void setFillColor(HIColor fillColor) {
        this.fillColor = fillColor;
    }

    public void setMarker(HIMarker marker) {
        this.marker = marker;
    }

    public HIMarker getMarker() {
        return marker;
    }

    public void setLineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setStates(HIStates states) {
        this.states = states;
    }
}
