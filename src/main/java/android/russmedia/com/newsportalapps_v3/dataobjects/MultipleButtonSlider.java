/*
 * Carries a JSON array of buttons and a title as one list entry, and its getListType returns 11.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONArray;

public class MultipleButtonSlider extends ListObject {

    private JSONArray buttons;
    private String title;

    public MultipleButtonSlider(JSONArray buttons, String title) {
        this.buttons = buttons;
        this.title = title;
    }

    public String get_title() {
        return title;
    }

    public JSONArray get_buttons() {
        return buttons;
    }

    @Override
    public int getListType() {
        return 11;
    }
}
