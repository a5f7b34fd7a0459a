/*
 * Holds an ordered list of PagerItemConfig entries; add_config_item appends to it and creates the
 * list on first use if the constructor received null.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

public class PageConfig2 {

    private ArrayList<PagerItemConfig> menuConfig = null;

    public PageConfig2(ArrayList<PagerItemConfig> items) {
        menuConfig = items;
    }

    public void add_config_item(PagerItemConfig item) {
        if (menuConfig == null) {
            menuConfig = new ArrayList<>(0);
        }
        menuConfig.add(item);
    }

    /**
     * Returns the stored list itself, not a copy. It is null when the object was constructed with
     * null and nothing has been added since.
     */
    public ArrayList<PagerItemConfig> get_menu_config() {
        return menuConfig;
    }

}
