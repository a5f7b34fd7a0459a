/*
 * Keeps one Typeface per asset file name for the life of the process, so repeated views reuse a
 * font instead of reloading it. getTypeface returns the cached entry, or loads it from the app
 * assets on first use and stores it.
 */
package at.lorlerex.radiofm1.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface tf = fontCache.get(fontName);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                // A failed load returns null without caching, so a later call with the same name
                // tries again.
                return null;
            }
            fontCache.put(fontName, tf);
        }
        return tf;
    }
}
