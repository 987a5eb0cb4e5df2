// Stand-in for MPAndroidChart's IDataSet (3.0.x API): the chart library is not served to this build;
// a list of entries.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
}
