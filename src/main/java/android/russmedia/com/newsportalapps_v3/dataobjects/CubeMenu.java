/*
 * Menu definition with a title, a type, a raw JSON config and its menu items. Only the items and
 * the title are exposed here.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

import org.json.JSONObject;

public class CubeMenu {
    private String title;
    private String type;
    private JSONObject cfg;
    private ArrayList<MenuItem> menuItems;

    public CubeMenu(String title, String type, JSONObject cfg, ArrayList<MenuItem> menuItems) {
        this.title = title;
        this.type = type;
        this.cfg = cfg;
        this.menuItems = menuItems;
    }

    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public String get_title(){
        return title;
    }
}
