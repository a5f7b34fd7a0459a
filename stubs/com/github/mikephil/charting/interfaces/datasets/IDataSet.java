// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): a set of entries of a chart.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {

    boolean isVisible();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
