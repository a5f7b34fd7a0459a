/*
 * Wraps the Glimr SDK to fetch tags and keep them as one comma-separated string exposed through
 * getAdString. The constructor does all setup, and only when the track_glimr flag is on. It
 * registers a callback and starts an asynchronous tag fetch, and that callback later fills
 * adString. Until then, or when tracking is off, getAdString returns null.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.util.Log;

import io.glimr.sdk.engine.GLEvent;
import io.glimr.sdk.engine.GLManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Glimr {

    RMActivity context;
    boolean is_enabled = false;

    String adString;

    public Glimr(RMActivity context) {
        this.context = context;

        is_enabled = context.getResources().getBoolean(R.bool.track_glimr);
        // When disabled, the SDK is never initialised and no callback is registered.
        if (!is_enabled)
            return;

        GLManager.getInstance().init(context, context.getString(R.string.glimr_token), false, 90);
        GLManager.getInstance().setGeoFixDecimals(4);

        // attempt to get cached glimr tags
        Log.i("cached", "getCachedGlimrTags raw: "+GLManager.getInstance().getCachedGlimrTags());

        // get new tags async and refresh
        GLManager.getInstance().setGlimrTagsCallback(new GLEvent() {
            @Override public void glimrTagsUpdated(HashMap<String, ArrayList<String>> map) {
                ArrayList<String> list = GLManager.mapToArrayList(map);

                setAdString(list);
            }
            @Override public void tagsUpdateError(int errorCode, String errorMessage) {
                Log.i("response", "tagsUpdateError raw: "+errorCode);
            }
        });
        GLManager.getInstance().getGlimrTags();
    }

    private void setAdString(ArrayList<String> tags) {
        int size = tags.size();
        // Joins tags with commas and no trailing separator, e.g. [a, b, c] becomes "a,b,c"; an
        // empty list resets the string to null.
        if (size > 0) {
            this.adString = "";
            for (int i = 0; i < size; i++) {
                String tag = tags.get(i);
                this.adString += tag;
                if (i < size-1)
                    this.adString += ",";
            }
        } else
            this.adString = null;

    }

    public String getAdString() {
        return adString;
    }

}
