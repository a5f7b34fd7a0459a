/*
 * WebView that claims touch gestures from its parents while its content can scroll, then releases
 * them at a scroll edge so an enclosing container can take over.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {
  
  public ScrollableWebView( Context context ) {
    super( context );
  }
  
  public ScrollableWebView( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }
  
  public ScrollableWebView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
  }
  
  @Override
  public boolean onTouchEvent( MotionEvent event ) {
    // Runs on every touch event, so parents are blocked again at the start of each new gesture.
    requestDisallowInterceptTouchEvent(true);
    return super.onTouchEvent(event);
  }
  
  @Override
  protected void onOverScrolled( int scrollX, int scrollY, boolean clampedX, boolean clampedY ) {
    super.onOverScrolled( scrollX, scrollY, clampedX, clampedY );
    // Called after the content hits its scroll limit; clearing the flag lets parents intercept the
    // later moves of the gesture.
    requestDisallowInterceptTouchEvent(false);
  }
}
