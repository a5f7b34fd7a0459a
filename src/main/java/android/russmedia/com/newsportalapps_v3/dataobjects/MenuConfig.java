/*
 * Stores two sets of menus in hash maps: cube menus under generated keys "key_" plus an index, and
 * non-cube menus under names the caller chooses. Getters hand out copies of a menu's item list, or
 * an empty list when nothing is stored under the key.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuConfig
{
    private HashMap<String, CubeMenu> cube_menuitems = null;
    private HashMap<String, CubeMenu> non_cube_menuitems = null;

    public MenuConfig()
    {
        // Both fields start as null, so on construction both maps are always created.
        if (cube_menuitems == null)
        {
            cube_menuitems = new HashMap<String, CubeMenu>();
        }

        if (non_cube_menuitems == null)
        {
            non_cube_menuitems = new HashMap<String, CubeMenu>();
        }
    }

    public int getNrOfPages()
    {
        return cube_menuitems.size();
    }

    public String get_title(int index)
    {
        String idx = "key_"+Integer.toString(index);
        // An index with no stored menu makes get return null, and calling get_title on it throws
        // NullPointerException.
        return cube_menuitems.get(idx).get_title();
    }

    public void addCubeMenu(int nrInArr, CubeMenu pMenu)
    {
        String idx = "key_"+Integer.toString(nrInArr);
        cube_menuitems.put(idx, pMenu);
    }

    public void addNonCubeMenu(String index, CubeMenu pMenu)
    {
        non_cube_menuitems.put(index, pMenu);
    }

    /**
     * Swaps the menus at indexes 0 and 1; if only one of them exists, the other key afterwards
     * maps to null, and getCubeMenu then returns an empty list for it.
     */
    public void swap_entries()
    {
        String keyA = "key_" + Integer.toString(0);
        String keyB = "key_" + Integer.toString(1);
        CubeMenu cmA = cube_menuitems.get(keyB);
        CubeMenu cmB = cube_menuitems.get(keyA);

        cube_menuitems.put(keyA, cmA);
        cube_menuitems.put(keyB, cmB);
    }

    public ArrayList<MenuItem> getCubeMenu(int idx)
    {
        String idxs = "key_"+Integer.toString(idx);

        if (cube_menuitems.get(idxs) == null)
            return (new ArrayList<MenuItem>());
        else
            return (ArrayList<MenuItem>) (cube_menuitems.get(idxs).getMenuItems()).clone();
    }

    public ArrayList<MenuItem> getNonCubeMenu(String name)
    {
        if (non_cube_menuitems.get(name) == null)
            return (new ArrayList<MenuItem>());
        else
            return (ArrayList<MenuItem>) (non_cube_menuitems.get(name).getMenuItems()).clone();

    }
}
