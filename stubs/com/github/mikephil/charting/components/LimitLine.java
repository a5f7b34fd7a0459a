// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): a line across the chart at a y value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {

    private final float mLimit;
    private int mLineColor = Color.BLACK;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }
}
