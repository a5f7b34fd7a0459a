package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.IOException;

/**
 * GETs the json (object or array) of the url and hands it to apiResponseReceived(body, tag)
 */
public class ApiCallJsonTask extends AsyncTask<String, Void, String> {

    private RMActivity activity;
    private int tag;

    public ApiCallJsonTask(RMActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(String... urls) {
        String data = "";
        try {
            data = Utils.getResponseText(urls[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        activity.apiResponseReceived(result, tag);
    }
}
