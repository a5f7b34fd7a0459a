/*
 * Runs the normal image view measurement first, then overrides only the side the parent did not
 * fix exactly. That side is recomputed from the drawable's intrinsic ratio, applied to the content
 * area with the padding added back outside it.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that keeps the drawable's aspect ratio for the side that is not measured exactly
 */
public class StretchyImageView extends AppCompatImageView {

    /**
     * Context the view was created with
     */
    private Context ctx;

    public StretchyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.ctx = context;

    }

    public StretchyImageView(Context context) {
        super(context);
        this.ctx = context;
    }

    public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ctx = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a drawable, the default measurement from super stands.
        if (getDrawable() == null) {
            return; //nothing to do
        }

        int widthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int imgWidth  = getDrawable().getIntrinsicWidth();
        int imgHeight = getDrawable().getIntrinsicHeight();
        // Intrinsic sizes of 0 or -1, which drawables without a natural size report, count as 1
        // pixel, so the ratio never divides by zero.
        imgWidth = (imgWidth <= 0) ? 1 : imgWidth;
        imgHeight = (imgHeight <= 0) ? 1 : imgHeight;
        final float imageAspectRatio = (float) imgWidth / imgHeight; // width / height

        // Both AT_MOST and UNSPECIFIED count as free sides that may be resized.
        final boolean wrapWidth = (widthMode != MeasureSpec.EXACTLY);
        final boolean wrapHeight = (heightMode != MeasureSpec.EXACTLY);

        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        // Example: an exact height of 220 with 10 px top and bottom padding and a 400x200 image
        // (ratio 2) gives a content height of 200 and a width of 400 plus horizontal padding. If
        // both sides or neither are exact, the super measurement is kept.
        if (wrapWidth && !wrapHeight) {
            int newh = h - ptop - pbottom;
            int neww = (int)(imageAspectRatio * newh) + pleft + pright;
            setMeasuredDimension(neww, h);
        } else if (wrapHeight && !wrapWidth) {
            // Example: an exact width of 300 without padding and a ratio of 1.5 gives a height of
            // 200; the cast truncates any fraction.
            int neww = w - pleft - pright;
            int newh = (int)(neww / imageAspectRatio) + ptop + pbottom;
            setMeasuredDimension(w, newh);
        }
    }
}
