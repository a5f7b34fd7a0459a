package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Loads the json of a list item which displays data of its own (e.g. the service widget)
 * from the cache or the url and hands it to dataReceived of the item
 */
public class DeferredDataTask extends AsyncTask<String, Void, JSONObject> {

    private DeferredData deferredData;
    private boolean readCache;
    private boolean writeCache;
    private JsonCache jsonCache;

    public DeferredDataTask(DeferredData deferredData, boolean readCache, boolean writeCache, JsonCache jsonCache) {
        this.deferredData = deferredData;
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.jsonCache = jsonCache;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        String url = urls[0];
        if (readCache) {
            JSONObject cached = jsonCache.getJsonObject(url);
            if (cached != null) {
                return cached;
            }
        }

        String data = "";
        try {
            data = Utils.getResponseText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject json = JsonParser.JSONObject(data);
        if (json != null && writeCache) {
            jsonCache.putJsonObject(url, json, ServiceDataTask.CACHE_LIFETIME_MINUTES);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            deferredData.dataReceived(result);
        }
    }
}
