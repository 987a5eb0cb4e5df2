// Stand-in for MPAndroidChart's ILineDataSet (3.0.x API): the chart library is not served to this
// build; a data set of line points.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
