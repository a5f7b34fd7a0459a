/*
 * Base for the JSON-backed data objects. Its lookups return a default instead of throwing when a
 * key is absent: an empty string, false, 0, or a new empty array or object.
 */
package com.velrolia.android.sdk.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAO {
    
    /**
     * A present key whose value cannot be converted still makes the underlying get throw
     * JSONException, which the callers catch and log.
     */
    protected String getString(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : "";
    }
    
    protected boolean getBoolean(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getBoolean(key) : false;
    }
    
    protected int getInt(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getInt(key) : 0;
    }
    
    protected JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
        JSONArray empty = new JSONArray();
        return json.has(key) ? json.getJSONArray(key) : empty;
    }
    
    protected JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        JSONObject empty = new JSONObject();
        return json.has(key) ? json.getJSONObject(key) : empty;
    }
}
