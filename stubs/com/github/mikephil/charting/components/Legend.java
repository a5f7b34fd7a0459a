// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): the legend of a chart.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
