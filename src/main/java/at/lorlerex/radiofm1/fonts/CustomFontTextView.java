/*
 * A text view that applies the font chosen in its XML attributes as soon as it is constructed.
 * Each of the three constructors passes its context and its attribute set, or null when there is
 * none, to CustomFontUtils.applyCustomFont. The call is skipped while the layout editor renders a
 * preview, where isInEditMode is true.
 */
package at.lorlerex.radiofm1.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);

        if (!isInEditMode()) {
            CustomFontUtils.applyCustomFont(this, context, null);
        }
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            CustomFontUtils.applyCustomFont(this, context, attrs);
        }
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            CustomFontUtils.applyCustomFont(this, context, attrs);
        }
    }
}
