package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import org.json.JSONObject;

/**
 * Applies the config of a received list (article template, global ad config, tracking)
 * in the background: JsonParser.processAppConfig. A global ad config it contains goes to the activity.
 */
public class ConfigReceivedTask extends AsyncTask<String, Void, Advertisement> {

    private JSONObject config;
    private RMActivity activity;

    public ConfigReceivedTask(JSONObject config, RMActivity activity) {
        this.config = config;
        this.activity = activity;
    }

    @Override
    protected Advertisement doInBackground(String... params) {
        return JsonParser.processAppConfig(activity, config);
    }

    @Override
    protected void onPostExecute(Advertisement advertisement) {
        if (advertisement != null) {
            activity.setAdvertisement(advertisement);
        }
    }
}
