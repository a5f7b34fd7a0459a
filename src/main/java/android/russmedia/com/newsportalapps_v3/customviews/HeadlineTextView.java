/*
 * TextView that paints a coloured bar on or under each laid-out line before drawing the text
 * itself. XML attributes choose a marker-style bar over the lower third of a line, a thinner bar
 * over its lower fifth, or a strip below the line, plus an optional white box behind each line.
 * The bar colour comes from an explicit colour, else the activity's base colour, else a colour
 * resource.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HeadlineTextView extends AppCompatTextView {
  
  private boolean below = false;
  private boolean underline = false;
  /**
   * -999999 marks no colour set. draw treats that exact value as absent, so it can't serve as a
   * real colour.
   */
  private int underlineColor = -999999;
  private boolean backgroundWhite = false;
  
  /**
   * Skips init, so a view built in code keeps every flag false and the colour unset until
   * setUnderLineColor is called.
   */
  public HeadlineTextView( Context context ) {
    super( context );
  }
  
  public HeadlineTextView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    init(context, attrs, 0);
  }
  
  public HeadlineTextView( Context context, AttributeSet attrs, int defSTyleAttr ) {
    super( context, attrs, defSTyleAttr );
    init(context, attrs, defSTyleAttr);
  }
  
  private void init( Context context, AttributeSet attrs, int defSTyleAttr ) {
    TypedArray typedArray = context.obtainStyledAttributes( attrs, R.styleable.HeadlineTextView, defSTyleAttr, 0 );
    // Indices follow the attribute order in R.styleable.HeadlineTextView (0 white background, 1
    // underline, 2 below, 3 colour), so reordering that declaration changes this mapping.
    underline = typedArray.getBoolean( 1, false );
    below = typedArray.getBoolean( 2, false );
    underlineColor = typedArray.getColor( 3, -999999 );
    backgroundWhite =  typedArray.getBoolean( 0, false);
    typedArray.recycle();
  }
  
  
  @Override
  public void draw( Canvas canvas ) {
    int count = getLayout().getLineCount();
    Rect rect = new Rect();
    Rect rect2 = new Rect();
    Paint paint = new Paint();
    Paint paint2 = new Paint();
    paint2.setColor( (getResources().getColor( R.color.white) ));
    if( underlineColor != -999999 )
     paint.setColor( (underlineColor) );
    else if(getContext() instanceof RMActivity){
      paint.setColor( ( (RMActivity)getContext() ).getAppConfig().getBaseColor() );
    }else{
      paint.setColor( (getResources().getColor(R.color.badge_bg )));
    }

    for(int i=0; i<count;i++){
      if(!below){
        if(!underline){
          // Each line but the last carries extra line spacing, which is subtracted so the bar ends
          // at the text. Example: top 0, bottom 60 and spacing 6 give bottom 54 and top 54 - 54/3
          // = 36; the underline branch gives top 54 - 54/5 = 44.
          rect.bottom = (int)(getLayout().getLineBottom(i) - (i+1 != count? getLayout().getSpacingAdd() : 0));

          rect.top = rect.bottom - (rect.bottom - getLayout().getLineTop(i))/3;
          rect.left = (int)getLayout().getLineLeft(i) + Utils.dpToPx(Resources.getSystem(),9);
          rect.right = (int)getLayout().getLineRight( i ) + Utils.dpToPx(Resources.getSystem(), 9);
        }else {
          rect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 != count ? getLayout().getSpacingAdd() : 0));
          rect.top = rect.bottom - (rect.bottom - getLayout().getLineTop(i)) / 5;
          rect.left = (int) getLayout().getLineLeft(i) + Utils.dpToPx(Resources.getSystem(), 9);
          rect.right = (int) getLayout().getLineRight(i) + Utils.dpToPx(Resources.getSystem(), 9);
        }
      }else{
        // The edges sit 5 dp and 10 dp below the line bottom and span the line's own width, with
        // no 9 dp shift.
        rect.bottom = (int)getLayout().getLineBottom(i) + Utils.dpToPx(Resources.getSystem(),5);
        rect.top = rect.bottom + Utils.dpToPx(Resources.getSystem(),5);
        rect.left = (int)getLayout().getLineLeft(i);
        rect.right = (int)getLayout().getLineRight( i );
      }
      
      //draw background
  
      rect2.bottom = (int)getLayout().getLineBottom(i);
      rect2.top = (int)getLayout().getLineTop(i);
      rect2.left = (int)getLayout().getLineLeft(i) + Utils.dpToPx(Resources.getSystem(),9);
      rect2.right = (int)getLayout().getLineRight( i ) + Utils.dpToPx(Resources.getSystem(), 12);
  
      if(backgroundWhite){
        canvas.drawRect( rect2, paint2 );
      }
  
  
  
      // The white box is drawn first, the bar second and the text last through super.draw, so the
      // text stays on top of both.
      canvas.drawRect(rect, paint);
    }
        super.draw(canvas);
  
  }
  
  
  public void setUnderLineColor(int color){
    this.underlineColor = color;
  }
}
