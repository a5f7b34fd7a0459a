// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): a y axis, its range and its labels. The label
// values (mEntries) are worked out by the renderer, which this stand-in does not do, so there are none.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

    // which y axis a data set is drawn against; the app uses the left one only
    public enum AxisDependency {
        LEFT
    }

    public float[] mEntries = new float[0];
    public int mEntryCount;

    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private YAxisValueFormatter mValueFormatter;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setAxisMinValue(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public float getAxisMinValue() {
        return mAxisMinimum;
    }

    public float getAxisMaxValue() {
        return mAxisMaximum;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    // the app never hides the top label
    public boolean isDrawTopYLabelEntryEnabled() {
        return true;
    }

    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        return mValueFormatter == null ? String.valueOf(value) : mValueFormatter.getFormattedValue(value, this);
    }
}
