/*
 * Plain serializable record for one menu entry. Its fields are public and set all at once by the
 * constructor or changed one at a time by setters. makeNull clears every field, and
 * generateTitleMenuItem uses it to turn an existing item into a title entry that carries only a
 * name, a title and a type.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class MenuItem implements Serializable
{
    public String title, name, type, url;
    public String color;
    public String font_color;
    public String view_type;
    public boolean is_fav;
    public String fav_icon;
    public String search_result_url;
    public HashMap<String, String> additionalParams;

    /**
     * adp is a raw HashMap and is stored as the same reference, not copied, so later changes by
     * the caller show up in this item; serialization works only if its contents are serializable.
     */
    public MenuItem(String title, String name, String type, String url, String color, String font_color, String viewtype, boolean is_fav, String favicon, String sr_url, HashMap adp)
    {
        this.title = title;
        this.name = name;
        this.type = type;
        this.url = url;
        this.color = color;
        this.font_color = font_color;
        this.view_type = viewtype;
        this.is_fav = is_fav;
        this.fav_icon = favicon;
        this.search_result_url = sr_url;
        this.additionalParams = adp;
    }

    public void setColor(String c)
    {
        this.color = c;
    }

    public void setFontColor(String f)
    {
        this.font_color = f;
    }

    public void setType(String t)
    {
        this.type = t;
    }

    public void setTitle(String t)
    {
        this.title = t;
    }

    public void setName(String n)
    {
        this.name = n;
    }

    /**
     * Resets every field, with is_fav set to false, leaving an item that holds no data.
     */
    public void makeNull()
    {
        this.title = null;
        this.name = null;
        this.type = null;
        this.url = null;
        this.color = null;
        this.font_color = null;
        this.view_type = null;
        this.is_fav = false;
        this.fav_icon = null;
        this.search_result_url = null;
        this.additionalParams = null;
    }

    // clears the given item and reuses it as a title entry
    public MenuItem generateTitleMenuItem(MenuItem menuItem, String name, String title, String getter)
    {
        // Changes only the argument, never this; the object returned is the one passed in, so
        // every other reference to it sees the change. getter is stored as the type, and all
        // remaining fields stay null or false.
        menuItem.makeNull();
        menuItem.setName(name);
        menuItem.setTitle(title);
        menuItem.setType(getter);
        return(menuItem);
    }
}
