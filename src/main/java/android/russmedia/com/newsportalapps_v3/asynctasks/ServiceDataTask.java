package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.ActivityService;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;

import java.io.IOException;

import org.json.JSONObject;

/**
 * GETs the data of a service page (traffic, emergencies, gas stations ...), caches it under its url
 * and hands it to ActivityService.apiResponseReceived
 */
public class ServiceDataTask extends AsyncTask<String, Void, String> {

    static final int CACHE_LIFETIME_MINUTES = 3;

    private ActivityService activity;

    public ServiceDataTask(ActivityService activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        String data = "";
        try {
            data = Utils.getResponseText(urls[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject json = JsonParser.JSONObject(data);
        if (json != null) {
            activity.getJsonCache().putJsonObject(urls[0], json, CACHE_LIFETIME_MINUTES);
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        activity.apiResponseReceived(result, ApiCommunicator.GET_JSON);
    }
}
