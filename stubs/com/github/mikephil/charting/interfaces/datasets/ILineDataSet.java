// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): the entries of one line of a line chart.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet {

    YAxis.AxisDependency getAxisDependency();

    Entry getEntryForXIndex(int xIndex, DataSet.Rounding rounding);

    int getEntryIndex(Entry entry);

    LineDataSet.Mode getMode();
}
