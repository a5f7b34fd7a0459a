/*
 * LinearLayout subclass that forwards each standard constructor to its parent and adds no
 * behaviour of its own, giving layouts a separate type to name.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class HorizontalSwipeableLinearLayout extends LinearLayout {
  public HorizontalSwipeableLinearLayout( Context context ) {
    super( context );
  }
  
  public HorizontalSwipeableLinearLayout( Context context, @Nullable AttributeSet attrs ) {
    super( context, attrs );
  }
  
  public HorizontalSwipeableLinearLayout( Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
    super( context, attrs, defStyleAttr );
  }
  
  /**
   * The form that takes a default style resource exists in LinearLayout from API level 21.
   */
  public HorizontalSwipeableLinearLayout( Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
    super( context, attrs, defStyleAttr, defStyleRes );
  }
}
