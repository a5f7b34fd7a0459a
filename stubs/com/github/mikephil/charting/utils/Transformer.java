// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): maps (x index, value) pairs to pixels in the
// chart's content area: the visible x range across its width, the y range of the chart up its height.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarLineChartBase;

public class Transformer {

    private final BarLineChartBase<?> mChart;

    public Transformer(BarLineChartBase<?> chart) {
        mChart = chart;
    }

    public void pointValuesToPixel(float[] pts) {
        RectF content = mChart.getViewPortHandler().getContentRect();
        float xRange = mChart.getVisibleXRange() > 0 ? mChart.getVisibleXRange() : 1f;
        float yMin = mChart.getYChartMin();
        float yRange = mChart.getYChartMax() > yMin ? mChart.getYChartMax() - yMin : 1f;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + pts[i] / xRange * content.width();
            pts[i + 1] = content.bottom - (pts[i + 1] - yMin) / yRange * content.height();
        }
    }
}
