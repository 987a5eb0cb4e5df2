// Stand-in for Highcharts' HICredits: the chart library is not served to this build; keeps whether this part is shown.
package com.highsoft.highcharts.common.hichartsclasses;

public class HICredits {
    private Boolean enabled;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
