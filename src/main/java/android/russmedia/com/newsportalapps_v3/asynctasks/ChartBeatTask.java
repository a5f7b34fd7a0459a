package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ChartbeatItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * GETs the current visitors of the visitors element ({"visitors": n, "percentage": p})
 * from its datasource and sets them on the ChartbeatItem
 */
public class ChartBeatTask extends AsyncTask<String, Void, JSONObject> {

    private ChartbeatItem item;

    public ChartBeatTask(Context context, ListObject item) {
        this.item = (ChartbeatItem) item;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String data = "";
        try {
            data = Utils.getResponseText(item.getDatasource());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return JsonParser.JSONObject(data);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            item.set_values(JsonParser.getInt(result, "visitors", 0), JsonParser.getInt(result, "percentage", 0));
        }
    }
}
