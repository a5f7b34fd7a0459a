/*
 * Keeps two registries of RMCubeMenu objects. Cube menus are keyed by position through string keys
 * of the form "key_<n>", and other menus by caller-supplied strings. Callers register menus with
 * the add methods and read back copies of the item lists, so edits to a returned list do not
 * change the stored menu.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;
import java.util.HashMap;

public class RMMenuConfig {

    private HashMap<String,RMCubeMenu> cube_menuitems = null;
    private HashMap<String,RMCubeMenu> non_cube_menuitems = null;


    /**
     * Private, so only code inside this class can create instances.
     */
    private RMMenuConfig() {
        if (cube_menuitems == null) {
            cube_menuitems = new HashMap<String, RMCubeMenu>();
        }
        if (non_cube_menuitems == null) {
            non_cube_menuitems = new HashMap<String, RMCubeMenu>();
        }

    }

    /**
     * Counts map entries, including any key that swap_entries has mapped to null.
     */
    public int get_nr_of_pages() {
        return this.cube_menuitems.size();
    }

    /**
     * Position 3 looks up "key_3". A position with no registered menu makes this throw
     * NullPointerException.
     */
    public String get_title(int position) {
        String key = "key_"+Integer.toString(position);
        return this.cube_menuitems.get(key).get_title();
    }

    /**
     * Registering a second menu at the same position replaces the first.
     */
    public void addCubeMenu(int key, RMCubeMenu menu) {

        String hash_key = "key_"+Integer.toString(key);
        this.cube_menuitems.put(hash_key, menu);

    }

    public void addNonCubeMenu(String key, RMCubeMenu menu) {

        this.non_cube_menuitems.put(key, menu);

    }

    /**
     * Exchanges the menus at positions 0 and 1. If only key_0 exists, afterwards key_1 holds that
     * menu and key_0 maps to null, so get_nr_of_pages goes from 1 to 2.
     */
    public void swap_entries() {

        String key_0 = "key_"+Integer.toString(0);
        String key_1 = "key_"+Integer.toString(1);

        RMCubeMenu rmc_0 = this.cube_menuitems.get(key_1);
        RMCubeMenu rmc_1 = this.cube_menuitems.get(key_0);

        this.cube_menuitems.put(key_0, rmc_0);
        this.cube_menuitems.put(key_1, rmc_1);

    }

    public ArrayList<MenuItem> getCubeMenu(int key) {

        String hash_key = "key_"+Integer.toString(key);
        RMCubeMenu x =  this.cube_menuitems.get(hash_key);
        if (x != null) {
            // clone is shallow: the list is new, but its MenuItem objects are shared with the
            // stored menu. A missing key yields a new empty list instead of null.
            return (ArrayList)x.get_menu_items().clone();
        }
        return new ArrayList<MenuItem>();

    }

    public ArrayList<MenuItem> getNonCubeMenu(String key) {

        RMCubeMenu x = this.non_cube_menuitems.get(key);
        if (x != null) {
            return (ArrayList)x.get_menu_items().clone();
        }
        return new ArrayList<MenuItem>();

    }


}
