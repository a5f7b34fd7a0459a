/*
 * Instagram slider row holding a title, a slider type, an account name, a JSON config and an
 * untyped list of entries, all stored as passed.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listitem which displays a slider with instagram entries
 *
 */

public class ListInstagram extends ListObject {

    private String title=null;
    private String accountName = null;
    private JSONObject config=null;
    private String type = null;

    /**
     * Raw ArrayList: nothing here fixes the element type, so callers must know what the entries
     * are.
     */
    private ArrayList items=null;

    public ListInstagram(String title, String slider_type, String accountName, JSONObject config, ArrayList items)
    {
        super();
        this.title = title;
        this.type = slider_type;
        this.accountName = accountName;
        this.items =  items;
        this.config = config;
    }

    public String getTitle()
    {
        return title;
    }

    public ArrayList getItems()
    {
        return  items;
    }

    public JSONObject getConfig() { return  config; }

    public String getType(){ return type; }

    public String getAccountName(){ return  accountName; }

    @Override
    public int getListType() {
        // Reports List_Type_Instagram_Vienna (29), not List_Type_Instagram (17).
        return List_Type_Instagram_Vienna;
    }
}
