/*
 * A WebView that always measures itself at a 16:9 ratio of its given width.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class ArticleVideoView extends WebView {

    public ArticleVideoView(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Integer division runs first, so 1920 gives 1080 exactly, but 1080 gives 67*9 = 603
        // rather than 607.
        int height = width/16*9;

        setMeasuredDimension(width, height);
    }
}
