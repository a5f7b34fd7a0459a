package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the redirects of an ad click url and opens the final url in the external browser
 */
public class RedirectTask extends AsyncTask<String, Void, String> {

    private RMActivity activity;

    public RedirectTask(RMActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.getResponseCode();
            url = connection.getURL().toString();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onPostExecute(String url) {
        activity.openExternalBrowser(url);
    }
}
