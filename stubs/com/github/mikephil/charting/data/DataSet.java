// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): a labelled list of entries, ordered by x index,
// with its colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    // which entry getEntryForXIndex returns when none is at the x index: the nearest below or above it
    public enum Rounding {
        UP,
        DOWN
    }

    protected List<T> mEntries;
    protected String mLabel;
    protected int mColor = Color.BLACK;
    protected boolean mDrawValues = true;

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    // the app never hides a data set
    public boolean isVisible() {
        return true;
    }

    // the only axis the app uses
    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public int getEntryIndex(Entry entry) {
        return mEntries.indexOf(entry);
    }

    public T getEntryForXIndex(int xIndex, Rounding rounding) {
        T below = null;
        for (T entry : mEntries) {
            if (entry.getXIndex() == xIndex) return entry;
            if (entry.getXIndex() < xIndex) {
                below = entry;
            } else if (rounding == Rounding.UP) {
                return entry;
            }
        }
        return rounding == Rounding.DOWN ? below : null;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }
}
