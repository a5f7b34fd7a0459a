// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): what the x and y axes share: whether and how
// the axis, its grid lines and its labels are drawn.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

public abstract class AxisBase {

    protected boolean mEnabled = true;
    protected boolean mDrawGridLines = true;
    protected int mTextColor;
    protected float mTextSize;
    protected Typeface mTypeface;
    protected int mAxisLineColor;
    protected int mGridColor;
    protected DashPathEffect mGridDashPathEffect;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
