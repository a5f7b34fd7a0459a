/*
 * Y-axis renderer that draws each label centred at a fixed 18 dp from the left. It ignores
 * fixedPosition and takes the y from the odd slots of positions plus offset.
 */
package android.russmedia.com.newsportalapps_v3.helper.graphrenderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisCustomRenderer extends YAxisRenderer {

    public YAxisCustomRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }
    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        for (int i = 0; i < mYAxis.mEntryCount; i++) {

            // When the top label is turned off, the method returns before drawing the last entry.
            if (!mYAxis.isDrawTopYLabelEntryEnabled() && i >= mYAxis.mEntryCount - 1)
                return;
            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
            // positions holds x,y pairs, so slot i*2+1 is the y of the i-th label.
            c.drawText(mYAxis.getFormattedLabel(i), Utils.dpToPx(18), positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }
}
