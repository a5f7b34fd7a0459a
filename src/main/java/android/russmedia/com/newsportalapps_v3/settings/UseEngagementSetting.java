/*
 * Reads the use_engagement boolean resource, so the value follows whichever resource configuration
 * is active.
 */
package android.russmedia.com.newsportalapps_v3.settings;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;

public class UseEngagementSetting implements BooleanSetting {
    @Override
    public boolean getValue(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.use_engagement);
    }
}
