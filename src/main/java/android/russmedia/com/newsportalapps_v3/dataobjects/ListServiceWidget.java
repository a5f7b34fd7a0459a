/*
 * Service widget row whose data arrives after it is shown. It keeps its config, receives the JSON
 * result in dataReceived, and then passes itself back to its view holder for redrawing.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

/**
 * Listitem which displays a Servicewidget
 */

public class ListServiceWidget extends ListObject implements DeferredData {
    private JSONObject config;
    private JSONObject data;
    private RMRVViewHolder holder;

    public ListServiceWidget(JSONObject config)
    {
        super();
        this.config = config;
    }

    @Override
    public boolean dataReady() {
        // Always false, whether or not data has been received.
        return false;
    }

    @Override
    public void update(){

    }

    @Override
    public void dataReceived(JSONObject feedback){
        data = feedback;

        // setRmViewholder must have run first, since the holder is called directly here.
        holder.on_data_received_after_display(this);

    }

    @Override
    public void setRmViewholder(RMRVViewHolder vh){
        this.holder = vh;
    }

    public JSONObject getConfig(){
        return config;
    }

    @Override
    public JSONObject getData(){
        return data;
    }


    @Override
    public int getListType() {
        return List_Type_Servicewidget;
    }
}
