/*
 * Turns a view's custom font attributes into a typeface and sets it on a TextView. applyCustomFont
 * reads a font name and an app-level style from the view's styled attributes. When the app style
 * is 0 it falls back to the platform textStyle, then hands both values to selectTypeface.
 * selectTypeface maps the Hind font name plus a style to one asset file loaded through FontCache,
 * and yields null for any other name and for italic styles.
 */
package at.lorlerex.radiofm1.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.russmedia.com.newsportalapps_v3.R;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontUtils {

    /**
     * Namespace used to read the platform's own textStyle attribute straight from the raw
     * attribute set.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    /**
     * Loads a TTF file and applies it to a {@link TextView}. To use it a custom
     * XML namespace has to be specified e.g.:
     * {@code xmlns:custom="http://schemas.android.com/apk/res-auto"}
     *
     * @param textView A {@link TextView}.
     * @param context  The current context.
     * @param attrs    A set of attributes.
     */
    public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs) {
        int textStyle = Typeface.NORMAL;
        // Indexes 0 and 1 below are positions in the CustomFontTextView styleable, so they depend
        // on the order in which its attributes are declared.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        final String customFont = array.getString(0);
        final int appStyle = array.getInt(1, 0);
        // An app style of 0 counts as unset, so an explicit NORMAL there also defers to
        // android:textStyle; e.g. app style 0 with textStyle bold gives Typeface.BOLD and then the
        // Hind-Bold file.
        if (appStyle == 0) {
            if (attrs != null) {
                textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
            }

        } else {
            textStyle = appStyle;
        }

        Typeface tf = selectTypeface(context, customFont, textStyle);
        textView.setTypeface(tf);
        // Recycled only after both values were read out, since the font name and style are already
        // held in locals.
        array.recycle();
    }

    private static Typeface selectTypeface(Context context, String fontName, int style) {

        // Only a font name equal to the font_hind string resource gets a typeface; any other or
        // missing name returns null.
        if (fontName != null && fontName.contentEquals(context.getString(at.vienna.android.R.string.font_hind))) {
            switch (style) {
                case Typeface.BOLD:
                    return FontCache.getTypeface("Hind-Bold.ttf", context);
                case Typeface.ITALIC:
                case Typeface.BOLD_ITALIC:
                    return null;
                // Styles 10, 11 and 12 lie outside the platform style constants 0 to 3, so they
                // never collide with BOLD or ITALIC.
                case 10:
                    return FontCache.getTypeface("Hind-Light.ttf", context);
                case 11:
                    return FontCache.getTypeface("Hind-Medium.ttf", context);
                case 12:
                    return FontCache.getTypeface("Hind-Semibold.ttf", context);
                // NORMAL and any unlisted style, e.g. 5, fall through to the regular weight.
                case Typeface.NORMAL:
                default:
                    return FontCache.getTypeface("Hind-Regular.ttf", context);
            }
        }
        return null;

    }
}
