package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager holding the pages of the cube (inflated from R.layout.cube_pager)
 */
public class CubePager extends ViewPager {

    public CubePager(Context context) {
        super(context);
    }

    public CubePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
