package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Tracking;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the hits of a tracking config ({"meta": {"tracking": {"ga": [...], "ivw": path, "oewa": path, "netmetrix": path | {}}}})
 * through the Tracking helper. A netmetrix entry without a path is tracked under the activity's tag.
 */
public class TrackingTask extends AsyncTask<String, Void, String> {

    public static final int TYPE_IVW = 0;
    public static final int TYPE_GA = 1;

    private JSONObject config;
    private RMActivity activity;

    public TrackingTask(JSONObject config, RMActivity activity) {
        this.config = config;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject tracking = JsonParser.nestedJSONObject(config, "meta>tracking");
        if (tracking == null) {
            return null;
        }

        Tracking tracker = Tracking.getInstance();

        JSONArray ga = JsonParser.getJSONArray(tracking, "ga");
        if (ga != null) {
            tracker.trackGA(ga);
        }
        String ivw = JsonParser.getString(tracking, "ivw");
        if (ivw != null) {
            tracker.trackIvw(ivw);
        }
        String oewa = JsonParser.getString(tracking, "oewa");
        if (oewa != null) {
            tracker.trackOEWA(oewa);
        }

        Object netmetrix = tracking.opt("netmetrix");
        if (netmetrix instanceof String) {
            return (String) netmetrix;
        } else if (netmetrix != null) {
            return activity.getTag();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String netmetrix_view) {
        if (netmetrix_view != null) {
            Tracking.getInstance().trackNetMetrix(netmetrix_view);
        }
    }
}
