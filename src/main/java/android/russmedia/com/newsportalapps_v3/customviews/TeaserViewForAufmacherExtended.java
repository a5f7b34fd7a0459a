/*
 * TextView that rewrites every text it receives. It can append the suffix " mehr", turns markers
 * such as [img src=name/] into inline images of the named drawable, and colours the suffix with
 * link_color. addMoreText and setBounds must be called before setText to have any effect.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeaserViewForAufmacherExtended extends AppCompatTextView {

  private static String moreText = " mehr" ;
  private Rect bounds;
  private boolean addMoreText = false;

  public TeaserViewForAufmacherExtended( Context context ) {
    super( context );
  }

  public TeaserViewForAufmacherExtended( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  public TeaserViewForAufmacherExtended( Context context, AttributeSet attrs, int defSTyleAttr ) {
    super( context, attrs, defSTyleAttr );
  }


  public void addMoreText(boolean bool){
    this.addMoreText = bool;
  }


  @Override
  public void setText( CharSequence text, BufferType type ) {
    // Concatenation yields a plain String, so any spans in the incoming text are lost once the
    // suffix is added.
    if(addMoreText) text += moreText;

    text = getTextWithImages( getContext(), text, bounds );

    // Image spans leave the text length unchanged, so the suffix is still the last five
    // characters; "Text mehr" has length 9 and gets the colour from 4 to 9.
    if(addMoreText)((Spannable)text).setSpan(new ForegroundColorSpan(ContextCompat.getColor( getContext(), R.color.link_color )), text.length() - moreText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


    super.setText( text, BufferType.SPANNABLE );
  }

  public void setBounds(Rect rect){
    this.bounds = rect;
  }

  private static boolean addImages(Context context, Spannable spannable, Rect bounds) {
    boolean hasWeirdStuff = false;
    // Matches a literal [img src=, then a name of letters, digits and underscores, then /]; group
    // 1 is the name.
    Pattern refImg = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
    int identifier;
    Matcher matcher = refImg.matcher(spannable);
    while (matcher.find()) {
      boolean remove = true;
      // Image spans lying wholly inside the match are removed, while one reaching outside it keeps
      // its place and blocks a new image there.
      for (ImageSpan span : spannable.getSpans(matcher.start(),matcher.end(), ImageSpan.class))
        if (spannable.getSpanStart(span) < matcher.start() || spannable.getSpanEnd(span) > matcher.end()) {
          remove = false;
          break;
        }
        else
          spannable.removeSpan(span);
      String resname = spannable.subSequence(matcher.start(1),matcher.end(1)).toString().trim();
      identifier = context.getResources().getIdentifier(resname, "drawable", context.getPackageName());
      // A name with no matching drawable gives identifier 0 and leaves the marker as plain text.
      if (remove && identifier != 0) {
        Drawable imgDrawable = ResourcesCompat.getDrawable(context.getResources(), identifier, null);
        // Without a Rect, the drawable keeps the bounds it was loaded with.
        if(bounds != null){
          imgDrawable.setBounds( bounds );
        }

        spannable.setSpan(new ImageSpan(imgDrawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hasWeirdStuff = true;
      }
    }
    return hasWeirdStuff;
  }

  private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
  private static Spannable getTextWithImages(Context context, final CharSequence text, Rect bounds) {
    Spannable spannable = spannableFactory.newSpannable(text);
    addImages(context, spannable, bounds);
    return spannable;
  }
}
