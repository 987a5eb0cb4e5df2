// Stand-in for Highcharts' HIStates: the chart library is not served to this build; keeps the hover state.
package com.highsoft.highcharts.common.hichartsclasses;

public class HIStates {
    private HIHover hover;

    public void setHover(HIHover hover) {
        this.hover = hover;
    }

    public HIHover getHover() {
        return hover;
    }
}
