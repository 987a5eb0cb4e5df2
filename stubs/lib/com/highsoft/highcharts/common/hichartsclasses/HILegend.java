// Stand-in for Highcharts' HILegend: the chart library is not served to this build; keeps whether this part is shown.
package com.highsoft.highcharts.common.hichartsclasses;

public class HILegend {
    private Boolean enabled;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
