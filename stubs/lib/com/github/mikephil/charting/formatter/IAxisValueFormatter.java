// Stand-in for MPAndroidChart's IAxisValueFormatter (3.0.x API): the chart library is not served to
// this build; turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
