// Stand-in for MPAndroidChart's IBarDataSet (3.0.x API): the chart library is not served to this
// build; a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
