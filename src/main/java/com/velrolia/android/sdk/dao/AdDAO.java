/*
 * Turns one ad entry of a JSON response into public fields and nested option, webview-config and
 * file objects. It relies on the DAO helpers, so absent keys become empty strings, zeros or empty
 * containers. The no-argument constructor gives the same defaults without any JSON.
 */
package com.velrolia.android.sdk.dao;

import com.velrolia.android.sdk.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDAO extends DAO {
	public JSONObject json;
	/**
	 * Cleared only when the JSON constructor reaches its last step, so it stays true if a lookup
	 * threw. It also stays true for the no-argument constructor.
	 */
	public boolean empty = true;
    
    
    public boolean error = false;

    public AdDAO() {
        this.networkId = "";
        this.campaignId = "";
        this.bannerId = "";
        this.contentunitId = "";
        this.placementType = "";
        this.logId = "";
        this.width = 0;
        this.height = 0;
        this.adType = "";
        this.clickUrl = "";
        
        this.options = new AdOptionDAO();
        this.webviewConfig = new AdWebviewConfigDAO();
        this.files = new ArrayList<FileDAO>();
    }

	public AdDAO(JSONObject json) {
        
        // Stored before parsing, so the raw object stays available even if parsing fails partway.
        this.json = json;
        
        try {
            this.networkId = getString(json, "network_id");
            this.campaignId = getString(json, "campaign_id");
            this.bannerId = getString(json, "banner_id");
            this.contentunitId = getString(json, "contentunit_id");
            this.placementType = getString(json, "placement_type");
            this.logId = getString(json, "log_id");
            this.width = getInt(json, "width");
            this.height = getInt(json, "height");
            this.adType = getString(json, "ad_type");
            this.clickUrl = getString(json, "click_url");
            
            this.options = new AdOptionDAO(getJSONObject(json, "options"));
            //Parsing the Ad Webview config from the json
            if(json.has("webviewConfig")){
            	// Without this key, the default config is built rather than one parsed from an
            	// empty object.
            	this.webviewConfig = new AdWebviewConfigDAO(getJSONObject(json, "webviewConfig"));
            }
            else this.webviewConfig = new AdWebviewConfigDAO(); // using the default webview config if this value is not passed

            this.files = new ArrayList<FileDAO>();
            // A missing files key yields an empty array, so the loop runs zero times. A non-object
            // element makes getJSONObject throw, and the remaining files are skipped.
            JSONArray fileArray = getJSONArray(json, "files");
            for (int i = 0; i < fileArray.length(); i++) {
                this.files.add(new FileDAO(fileArray.getJSONObject(i)));
            }
            
            empty = false;
        } catch (JSONException e) {
            // The exception is only logged. Fields assigned before the failure keep their values,
            // and later ones stay null or 0.
            Log.e(e);
        }
    }
    
    public String networkId;
    public String campaignId;
    public String bannerId;
    public String contentunitId;
    public String placementType;
    public String logId;
    public int width;
    public int height;
    public String adType;
    public String clickUrl;
    
    public AdOptionDAO options;
    public AdWebviewConfigDAO webviewConfig;
    public ArrayList<FileDAO> files;
}
