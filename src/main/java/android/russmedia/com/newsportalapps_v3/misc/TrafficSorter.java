/*
 * Orders traffic list entries by severity, highest first. Equal severities compare as 0, and
 * severity 3 against 1 returns -1, so 3 comes first.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTrafficItem;

import java.util.Comparator;

public class TrafficSorter implements Comparator<ListObject> {

    @Override
    public int compare(ListObject listObject, ListObject t1) {
        // Every element compared must be a ListTrafficItem, or the cast throws ClassCastException.
        ListTrafficItem i1 = (ListTrafficItem) listObject;
        ListTrafficItem i2 = (ListTrafficItem) t1;

        int s1 = i1.getSeverity();
        int s2 = i2.getSeverity();

        if(s1 == s2) return 0;
        if (s1 > s2) return -1;
        else return 1;
    }
}
