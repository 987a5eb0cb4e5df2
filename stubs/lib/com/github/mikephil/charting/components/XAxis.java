// Stand-in for MPAndroidChart's XAxis (3.0.x API): the chart library is not served to this build;
// keeps where the x axis sits.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
