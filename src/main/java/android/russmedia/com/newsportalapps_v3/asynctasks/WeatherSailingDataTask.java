package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.SailingSlidePagerAdapter;
import android.view.View;

import java.io.IOException;

import org.json.JSONArray;

/**
 * GETs the wind data of a sailing station (a JSON array of {dtl, ws, wg, wd}) and renders it into its pager page
 */
public class WeatherSailingDataTask extends AsyncTask<String, Void, JSONArray> {

    private SailingSlidePagerAdapter adapter;
    private View view;
    private int position;

    public WeatherSailingDataTask(SailingSlidePagerAdapter adapter, View view, int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    protected JSONArray doInBackground(String... urls) {
        String data = "";
        try {
            data = Utils.getResponseText(urls[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return JsonParser.JSONArray(data);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        adapter.render_view(result, view, position);
    }
}
