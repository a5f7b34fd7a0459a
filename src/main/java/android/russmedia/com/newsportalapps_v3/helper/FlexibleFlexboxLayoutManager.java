package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * A FlexboxLayoutManager that accepts any incoming LayoutParams type and wraps it into
 * FlexboxLayoutManager.LayoutParams.
 */
public class FlexibleFlexboxLayoutManager extends FlexboxLayoutManager {

    public FlexibleFlexboxLayoutManager(Context context){
        super(context);
    }

    /**
     * Creates a FlexboxLayoutManager with given directional values and children will be placed flexibly in a flex container
     * @param context Current context, will be used to access resources.
     * @param flexDirection The direction of flex row or column.
     */
    public FlexibleFlexboxLayoutManager(Context context, int flexDirection) {
        super(context, flexDirection);
    }

    /**
     * Creates a FlexboxLayoutManager with given directional values and children will be placed flexibly in a flex container
     * @param context Current context, will be used to access resources.
     * @param flexDirection The direction of flex row or column.
     * @param flexWrap The flag wrap to indicate whether flex items are forced in a single line or wrapped into multiple lines.
     */
    public FlexibleFlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        super(context, flexDirection, flexWrap);
    }

    /**
     * RecyclerView uses this signature when the layout manager is named in an XML layout.
     */
    public FlexibleFlexboxLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Order matters here. RecyclerView.LayoutParams is itself a MarginLayoutParams, so it has
        // to be checked first to reach its own constructor.
        if (lp instanceof RecyclerView.LayoutParams) {
            return new FlexboxLayoutManager.LayoutParams((RecyclerView.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new FlexboxLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new FlexboxLayoutManager.LayoutParams(lp);
        }
    }

}
