package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTrafficBox;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.viewholder.TrafficBoxViewHolder;
import android.widget.TextView;

import java.io.IOException;

/**
 * GETs the traffic events ({"events": [...]}) of the traffic box and hands them to the view holder
 */
public class TrafficWidgetData extends AsyncTask<Void, Void, String> {

    private ListTrafficBox trafficBox;
    private TrafficBoxViewHolder holder;

    public TrafficWidgetData(ListTrafficBox trafficBox, TextView nr_of_events, TextView nr_of_events_addition, TrafficBoxViewHolder holder) {
        this.trafficBox = trafficBox;
        this.holder = holder;
    }

    @Override
    protected String doInBackground(Void... params) {
        String data = "";
        try {
            data = Utils.getResponseText(trafficBox.data_url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        holder.set_results(result, trafficBox);
    }
}
