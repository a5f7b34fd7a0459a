/*
 * Pairs a JSON config with a list of ListObject rows and can reorder those rows in place.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.misc.TrafficSorter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class RMListData{
    private ArrayList<ListObject> aufmacher;
    private JSONObject config;

    public RMListData(JSONObject config, ArrayList<ListObject> articles){
        this.config = config;
        this.aufmacher = articles;
    }

    public ArrayList<ListObject> get_list_data() {
        return aufmacher;
    }

    public JSONObject get_config(){
        return this.config;
    }

    /**
     * Only "type2" triggers a sort, using TrafficSorter; any other value, including null, leaves
     * the order unchanged. The sort works on the list passed to the constructor, so every holder
     * of that list sees the new order.
     */
    public void sort(String sorter) {

        if("type2".equals(sorter)) {
            Collections.sort(this.aufmacher, new TrafficSorter());
        }

    }
}
