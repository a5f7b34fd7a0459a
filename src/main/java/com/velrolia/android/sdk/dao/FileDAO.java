/*
 * Holds one ad file's name, url and options, read from a JSON object or defaulted to empty values.
 */
package com.velrolia.android.sdk.dao;

import com.velrolia.android.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDAO extends DAO {

    public FileDAO() {
        this.url = "";
        this.name = "";
        this.options = new FileOptionDAO();
    }
    
    public FileDAO(JSONObject json) {
        try {
            this.url = getString(json, "url");
            this.name = getString(json, "name");
            // A missing options key gives an empty object, so clickUrl ends up as an empty string.
            this.options = new FileOptionDAO(getJSONObject(json, "options"));
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    public String name;
    public String url;
    public FileOptionDAO options;
}
