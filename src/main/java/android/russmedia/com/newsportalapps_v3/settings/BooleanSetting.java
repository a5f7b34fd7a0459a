/*
 * Defines one boolean flag that an implementation reads using an Android Context.
 */
package android.russmedia.com.newsportalapps_v3.settings;

import android.content.Context;

public interface BooleanSetting {
    boolean getValue(Context context);
}
