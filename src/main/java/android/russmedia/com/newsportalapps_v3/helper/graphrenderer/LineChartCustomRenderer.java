/*
 * Line chart renderer that draws the data circles and then a bitmap above selected entries.
 * drawIcons works out a window of entry indices from the chart's current min and max x and cuts it
 * by the animation phase. It maps each entry to pixels through its data set's axis transformer and
 * skips points outside the viewport. Icons come from a list indexed by entry index, which is set
 * through setIconList. setStartWithIconX and setDrawEveryXIcon should be called before the chart
 * draws, because they decide which indices get an icon.
 */
package android.russmedia.com.newsportalapps_v3.helper.graphrenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LineChartCustomRenderer extends LineChartRenderer {

    /**
     * Indexed by entry index within a data set; a null element means no icon for that point, and a
     * null list turns icon drawing off.
     */
    private ArrayList<Bitmap> iconList;

    /**
     * Stride between icon indices, counted from startWithIconX; 1 puts an icon on every eligible
     * entry.
     */
    private int drawEveryXIcon = 1;

    private int startWithIconX = 0;


    public LineChartCustomRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }


    @Override
        public void drawExtras(Canvas c) {
            // Circles are drawn first, so the icons paint over them.
            drawCircles(c);
            drawIcons(c);
        }


    protected void drawIcons(Canvas c) {

        mRenderPaint.setStyle(Paint.Style.FILL);

        float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));
        float phaseY = mAnimator.getPhaseY();

        float[] pts = new float[2];

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet dataSet = dataSets.get(i);

            if (!dataSet.isVisible() || iconList == null || dataSet.getEntryCount() == 0)
                continue;

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            int entryCount = dataSet.getEntryCount();

            Entry entryFrom = dataSet.getEntryForXIndex(mMinX < 0 ? 0 : mMinX, DataSet.Rounding.DOWN);
            Entry entryTo = dataSet.getEntryForXIndex(mMaxX, DataSet.Rounding.UP);

            // When the visible range resolves to a single entry, the window widens by one to the
            // left; cubic mode widens it by one more.
            int diff = (entryFrom == entryTo) ? 1 : 0;

            if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER)
                diff += 1;

            int minx = Math.max(dataSet.getEntryIndex(entryFrom) - diff, 0);
            // The window spans at least two entries and never passes entryCount; visible entries
            // at indices 4..9 of 20 with diff 0 give minx 4 and maxx 10.
            int maxx = Math.min(Math.max(minx + 2, dataSet.getEntryIndex(entryTo) + 1), entryCount);

            // With phaseX 0.5, minx 4 and maxx 10 give ceil(3 + 4) = 7, so only indices 4..6 are
            // drawn partway through the animation.
            maxx = (int)Math.ceil((float)(maxx - minx) * phaseX + (float)minx);

            for (int j = minx; j < maxx; j++) {

                Entry e = dataSet.getEntryForIndex(j);

                if(e == null)
                    break;

                pts[0] = e.getXIndex();
                pts[1] = e.getVal() * phaseY;
                trans.pointValuesToPixel(pts);

                // Ends this data set at the first point right of the viewport and treats every
                // later entry as further right.
                if (!mViewPortHandler.isInBoundsRight(pts[0]))
                    break;

                if (!mViewPortHandler.isInBoundsLeft(pts[0]) || !mViewPortHandler.isInBoundsY(pts[1]))
                    continue;


                if (iconList != null && !iconList.isEmpty()) {

                    // With startWithIconX 2 and drawEveryXIcon 3, icons appear at indices 2, 5, 8
                    // and so on.
                    if( j >= startWithIconX && (j-startWithIconX) % drawEveryXIcon == 0 && iconList.get(j) != null){
                        Bitmap drawable = Bitmap.createScaledBitmap(iconList.get(j),70,70, true);

                        // Each bitmap is scaled to 70x70 px and centred on x; its bottom edge sits
                        // half an icon height above the data point.
                        c.drawBitmap(drawable, pts[0] - (drawable.getWidth() / 2F),
                                pts[1] - drawable.getHeight() * 1.5f, null);
                    }
                }
            }
        }

    }

    public void setStartWithIconX(int startWithIconX) {
        this.startWithIconX = startWithIconX;
    }

    public void setDrawEveryXIcon(int drawEveryXIcon) {
        this.drawEveryXIcon = drawEveryXIcon;
    }

    public void setIconList(ArrayList<Bitmap> iconList) {
        this.iconList = iconList;
    }

}
