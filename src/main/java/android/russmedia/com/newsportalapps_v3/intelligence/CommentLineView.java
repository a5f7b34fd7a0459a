package android.russmedia.com.newsportalapps_v3.intelligence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One indentation column left of a forum comment: it takes the width of one tier
 * of the comment tree and draws the tree line of that column.
 */
public class CommentLineView extends View {

    private String prop = "";
    private Paint paint = new Paint();

    public CommentLineView(Context context) {
        super(context);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param prop "tier-parent_empty-elem_number-parent_is_last-column-parent_sibling_is_last-has_branch_from_top"
     */
    public void setProp(String prop) {
        this.prop = prop;
        invalidate();
    }

    /**
     * @param comment author of the comment the line belongs to
     */
    public void setComment(String comment) {
        setContentDescription(comment);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (15 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String[] p = prop.split("-");
        if (p.length < 5) return;
        float x = getWidth() / 2f;
        float middle = getHeight() / 2f;
        boolean own_column = p[0].equals(p[4]);          // the column next to the comment
        boolean is_last = Boolean.parseBoolean(p[3]);

        if (own_column) {
            // branch to the comment, the line goes on if more comments follow
            canvas.drawLine(x, 0, x, is_last ? middle : getHeight(), paint);
            canvas.drawLine(x, middle, getWidth(), middle, paint);
        } else {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
