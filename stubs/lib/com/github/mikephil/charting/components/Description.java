// Stand-in for MPAndroidChart's Description (3.0.x API): the chart library is not served to this
// build; the chart's description label, shown or not.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
