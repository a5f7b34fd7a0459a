/*
 * Group of ListNews children under a headline, with a group type resolved from an int code and a
 * reference to the creating Activity.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AufmacherGroup{
    public static final int Group_Type_Hidden = 0;
    public static final int Group_Type_Linked = 1;
    public static final int Group_Type_Simple = 2;
    public String headline;
    public int id;
    public int type;
    public Activity ctx;
    public int nrOfItems;
    public List<ListNews> children;

    /**
     * Codes 0 and 1 map to hidden and linked; any other value, such as 2 or 7, becomes simple.
     * nrOfItems receives big_pos_divider.
     */
    public AufmacherGroup(String headline, int id, int big_pos_divider, int type, Activity ctx) {
        this.headline = headline;
        this.id = id;
        this.nrOfItems = big_pos_divider;
        this.ctx = ctx;
        if (type == 0)
            this.type = AufmacherGroup.Group_Type_Hidden;

        else if(type == 1)
            this.type = AufmacherGroup.Group_Type_Linked;
        else
            this.type = AufmacherGroup.Group_Type_Simple;

    }
    /**
     * Replaces the whole children list instead of appending; the list is stored without a copy
     * being taken.
     */
    public void addItem(ArrayList<ListNews> item){
        this.children  = item;
    }
}
