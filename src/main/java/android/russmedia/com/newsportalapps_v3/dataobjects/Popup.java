/*
 * Holds one popup definition (id, repeat value, time-control array, markup and URL), fixed at
 * construction with getters only. Showing the popup is handed to UtilsPopup.showPopup, which
 * receives this object and the activity.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsPopup;

import org.json.JSONArray;

public class Popup {
    private String id;
    /**
     * Declared as Integer, so it can be null; code that unboxes it must handle that case.
     */
    private Integer repeat;
    private JSONArray timeControlObj;
    private String markup;
    private String url;

    public Popup(String id, Integer repeat, JSONArray timeControlObj, String markup, String url) {
        this.id = id;
        this.repeat = repeat;
        this.timeControlObj = timeControlObj;
        this.markup = markup;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public JSONArray getTimeControlObj() {
        return timeControlObj;
    }

    public String getMarkup() {
        return markup;
    }

    public String getUrl() {
        return url;
    }

    public void showPopup(RMActivity c){
        UtilsPopup.showPopup(this, c);
    }
}
