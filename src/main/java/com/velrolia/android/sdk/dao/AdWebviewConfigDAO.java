package com.velrolia.android.sdk.dao;

import com.velrolia.android.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The webview config the ad server sends with an ad ("webviewConfig" of the ad JSON).
 */
public class AdWebviewConfigDAO extends DAO {

    public AdWebviewConfigDAO() {
        this.hardwareAccelerated = false;
    }

    public AdWebviewConfigDAO(JSONObject json) {
        try {
            this.hardwareAccelerated = getBoolean(json, "hardwareAccelerated");
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    public boolean hardwareAccelerated;
}
