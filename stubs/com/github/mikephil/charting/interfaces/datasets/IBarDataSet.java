// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): the entries of the bars of a bar chart.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
}
