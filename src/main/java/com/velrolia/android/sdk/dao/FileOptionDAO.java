/*
 * Holds a file's click URL, read from the click_url key, or an empty string when the key is absent
 * or the no-argument constructor is used.
 */
package com.velrolia.android.sdk.dao;

import com.velrolia.android.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FileOptionDAO extends DAO {

    public FileOptionDAO() {
        this.clickUrl = "";
    }
    
    public FileOptionDAO(JSONObject json) {
        try {
            this.clickUrl = getString(json, "click_url");
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    public String clickUrl;
}
