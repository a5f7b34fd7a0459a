package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

/**
 * Listitem which displays the weather widget.
 * Its data comes from the cache or the WeatherWidgetDataTask.
 */
public class ListWeather extends ListObject implements DeferredData {
    private JSONObject data;
    private RMRVViewHolder holder;

    public ListWeather() {
        super();
    }

    @Override
    public boolean dataReady() {
        return data != null;
    }

    @Override
    public void update() {

    }

    @Override
    public void dataReceived(JSONObject feedback) {
        data = feedback;

        if (holder != null) {
            holder.on_data_received_after_display(this);
        }
    }

    @Override
    public void setRmViewholder(RMRVViewHolder vh) {
        this.holder = vh;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public int getListType() {
        return List_Type_Weather;
    }
}
