// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): what line and bar charts share. A renderer:
// the stand-in keeps its data, axes, settings and content area and runs its animations, but draws nothing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View implements ValueAnimator.AnimatorUpdateListener {

    protected T mData;
    protected String mDescription;
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected Legend mLegend = new Legend();
    protected ChartAnimator mAnimator = new ChartAnimator(this);
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Transformer mLeftAxisTransformer = new Transformer(this);

    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    protected float mVisibleXRangeMinimum = 0f;
    // in dp
    protected float mExtraTopOffset = 0f;
    protected float mExtraLeftOffset = 0f;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mLeftAxisTransformer;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateY(durationMillis, easing);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
    }

    // how many x indexes the content area spans
    public float getVisibleXRange() {
        float xRange = mData == null ? 0f : mData.getXValCount() - 1;
        return Math.max(mVisibleXRangeMinimum, Math.min(xRange, mVisibleXRangeMaximum));
    }

    // the y range: the left axis' minimum/maximum where set, else that of the data
    public float getYChartMin() {
        return mAxisLeft.isAxisMinCustom() || mData == null ? mAxisLeft.getAxisMinValue() : mData.getYMin();
    }

    public float getYChartMax() {
        return mAxisLeft.isAxisMaxCustom() || mData == null ? mAxisLeft.getAxisMaxValue() : mData.getYMax();
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
        updateContentRect();
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
        updateContentRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentRect();
    }

    private void updateContentRect() {
        float density = getResources().getDisplayMetrics().density;
        mViewPortHandler.setContentRect(getPaddingLeft() + mExtraLeftOffset * density, getPaddingTop() + mExtraTopOffset * density,
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }
}
