/*
 * Most-read row that keeps a JSON config and a list of MostReadItem entries; getItems hands back
 * that same list as a raw ArrayList.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListMostRead extends ListObject {
    private ArrayList<MostReadItem> items;
    private JSONObject config;

    public ListMostRead(JSONObject config, ArrayList<MostReadItem> items){
        this.config = config;
        this.items = items;
    }

    public ArrayList getItems(){
        return items;
    }

    public JSONObject getConfig(){
        return config;
    }

    @Override
    public int getListType() {
        return List_Type_MostRead;
    }
}
