/*
 * Bundles a menu title, a type string, a JSON config and its MenuItem list; only the title and the
 * items are read back.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

import org.json.JSONObject;

public class RMCubeMenu {

    private String title;
    private String type;
    private JSONObject cfg;
    private ArrayList<MenuItem> menu_items;

    public RMCubeMenu(String title, String type, JSONObject cfg, ArrayList<MenuItem> items) {
        this.title = title;
        this.type = type;
        this.cfg = cfg;
        this.menu_items = items;
    }

    /**
     * Returns the stored list itself; RMMenuConfig clones it before handing it to callers.
     */
    public ArrayList<MenuItem> get_menu_items() {
        return menu_items;
    }

    public String get_title() {
        return title;
    }
}
