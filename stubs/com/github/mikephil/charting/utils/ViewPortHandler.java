// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): the content area of a chart, the part of the
// view inside its offsets where the data is drawn.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x;
    }

    public boolean isInBoundsRight(float x) {
        return x <= mContentRect.right;
    }

    public boolean isInBoundsY(float y) {
        return mContentRect.top <= y && y <= mContentRect.bottom;
    }
}
