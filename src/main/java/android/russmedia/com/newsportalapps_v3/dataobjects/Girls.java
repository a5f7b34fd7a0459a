/*
 * Holds one shared JSONArray for the whole process through an eagerly created singleton; the array
 * stays null until set_data is first called.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONArray;

public class Girls {

    public static final int GIRLS_ID = -10;

    private static Girls ourInstance = new Girls();
    private JSONArray girls;

    public static Girls getInstance() {
        return ourInstance;
    }

    private Girls() {

        girls = null;
    }

    public void set_data(JSONArray data)
    {
        girls = data;
    }

    public JSONArray get_data()
    {
        return girls;
    }
}
