/*
 * Contract for items whose JSON data arrives after binding: a view holder is attached, data is
 * delivered, readiness is queried, and an update is requested.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

public interface DeferredData {
    public void setRmViewholder(RMRVViewHolder recycler_holder);
    public void dataReceived(JSONObject data);
    public JSONObject getData();
    public void update();
    public boolean dataReady();
}
