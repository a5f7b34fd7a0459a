/*
 * X-axis renderer that takes over label drawing. Index 0 gets the fixed caption "Uhr" at a fixed
 * left position. Other labels are thinned by a start offset and a stride and run through the axis
 * value formatter. A SparseArray of extra strings keyed by label index adds a larger second
 * caption above a label. The value "break" hides that label and paints a thin white vertical bar
 * at its x.
 */
package android.russmedia.com.newsportalapps_v3.helper.graphrenderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.SparseArray;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisCustomRenderer extends XAxisRenderer {


    private int showEveryXLabel = 1;
    private int startWithLabelX = 0;

    /**
     * Empty by default, so lookups fall back to "" and no extras are drawn.
     */
    private SparseArray<String> xValsExtra = new SparseArray<>();

    public XAxisCustomRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }


    @Override
    protected void drawLabel(Canvas c, String formattedLabel, int index, float x, float y, PointF anchor, float angleDegrees) {
        if(index == 0){
            // This caption ignores x and is drawn at 20 dp; every label is lifted by two thirds of
            // the text size.
            com.github.mikephil.charting.utils.Utils.drawXAxisValue(c,"Uhr", Utils.dpToPx(20),y- mAxisLabelPaint.getTextSize()/1.5f,
                    mAxisLabelPaint,anchor,angleDegrees);
        }else{
            String extraString = xValsExtra.get(index, "");
            if(index >= startWithLabelX && (index-startWithLabelX) % showEveryXLabel == 0){
                //Don't draw some labels for optical purpose
                formattedLabel = mXAxis.getValueFormatter().getXValue(formattedLabel, index, mViewPortHandler);
                if(!extraString.equals("break"))
                    com.github.mikephil.charting.utils.Utils.drawXAxisValue(c, formattedLabel, x, y - mAxisLabelPaint.getTextSize() / 1.5f, mAxisLabelPaint, anchor, angleDegrees);
            }

            if(!extraString.equals("") && !extraString.equals("break")) {
                Paint p = new Paint(mAxisLabelPaint);
                p.setTextSize(mAxisLabelPaint.getTextSize() * 1.5f);
                // The extra for index 2 is drawn at the label's x; all others are shifted right by
                // 2.5 times the enlarged text size.
                if (index != 2) {

                    com.github.mikephil.charting.utils.Utils.drawXAxisValue(c,
                            extraString, x + (p.getTextSize() * 2.5f), y - mAxisLabelPaint.getTextSize() * 2f,
                            p, anchor, angleDegrees);
                }
                else{com.github.mikephil.charting.utils.Utils.drawXAxisValue(c,
                        extraString, x , y - mAxisLabelPaint.getTextSize() * 2f,
                        p, anchor, angleDegrees);}
            }
            if(extraString.equals("break")){
                Paint p = new Paint();
                p.setColor(Color.WHITE);

                // Draws a 6 px wide white rectangle centred on x, from the canvas top down to 10
                // px below the label.
                c.drawRect(new RectF((int)x-3,0,(int) x+3, (int)y+ 10),p);
            }
        }


    }

    public void setxValsExtra(SparseArray<String> xValsExtra) {
        this.xValsExtra = xValsExtra;
    }

    public void setShowEveryXLabel(int showEveryXLabel) {
        this.showEveryXLabel = showEveryXLabel;
    }

    public void setStartWithLabelX(int startWithLabelX) {
        this.startWithLabelX = startWithLabelX;
    }
}
