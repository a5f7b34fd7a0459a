package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listitem which displays a media slider (16) or a gallery slider (31)
 */
public class MediaSlider extends ListObject {

    private JSONObject config;
    private ArrayList<MediaSliderItem> items;
    private String gimmick;
    private String title;
    private int type;

    public MediaSlider(JSONObject config, ArrayList<MediaSliderItem> items, String gimmick, String title, int type) {
        super();
        this.config = config;
        this.items = items;
        this.gimmick = gimmick;
        this.title = title;
        this.type = type;
    }

    public int get_itemcount() {
        return items.size();
    }

    public ArrayList<MediaSliderItem> getItems() {
        return items;
    }

    public JSONObject getConfig() {
        return config;
    }

    public String getGimmick() {
        return gimmick;
    }

    public String getTitle() {
        return title;
    }

    /**
     * link of the whole gallery: config>meta>permalink
     */
    public String getPermalink() {
        return JsonParser.getString(JsonParser.getJSONObject(config, "meta"), "permalink");
    }

    @Override
    public int getListType() {
        return type;
    }
}
