/*
 * ImageView that, once it has a drawable, takes the width offered by its parent and derives its
 * height from the drawable's aspect ratio; with no drawable, it measures like a normal ImageView.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ProportionalImageView extends AppCompatImageView {
  public ProportionalImageView( Context context ) {
    super( context );
  }

  public ProportionalImageView( Context context, @Nullable AttributeSet attrs ) {
    super( context, attrs );
  }

  public ProportionalImageView( Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
    super( context, attrs, defStyleAttr );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    Drawable d = getDrawable();

    if(d != null)
    {
      // keep the drawable's aspect ratio at the measured width
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      // The size is used whatever the spec's mode is. Multiplying before dividing keeps integer
      // precision, so a width of 1080 with a 400 by 300 drawable gives 810.
      int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
      setMeasuredDimension(width, height);
    }
    else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
