package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the netmetrix hit of a view: GET R.string.url_netmetrix with %s = the view name
 */
public class NetmetrixTask extends AsyncTask<String, Void, Void> {

    private Context context;

    public NetmetrixTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... view_names) {
        String url = context.getString(R.string.url_netmetrix).replace("%s", view_names[0]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
