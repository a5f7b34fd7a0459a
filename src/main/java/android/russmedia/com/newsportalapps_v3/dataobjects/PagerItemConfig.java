/*
 * Bundles the settings for one pager item: type, title, name, data URL, URL patterns, a JSON
 * config and a JSON tracking config. Everything is fixed at construction and exposed only through
 * getters, which return the stored references. Changes a caller makes to the returned JSONObject
 * or list are therefore visible to every other holder.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagerItemConfig {

    private String type;
    private String title;
    private String name;
    private String dataUrl;
    private JSONObject config;
    private ArrayList<String> patterns;
    private JSONObject trackingConfig;

    /**
     * The constructor takes patterns before config, which is not the field order, so positional
     * callers must follow this signature.
     */
    public PagerItemConfig(String type, String title, String name,
                           String dataUrl, ArrayList<String> patterns, JSONObject config,
                           JSONObject trackingConfig) {
        this.type = type;
        this.title = title;
        this.name = name;
        this.dataUrl = dataUrl;
        this.config = config;
        this.patterns = patterns;
        this.trackingConfig = trackingConfig;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public JSONObject getConfig() {
        return config;
    }

    public JSONObject getTrackingConfig() { return trackingConfig; }

    public ArrayList<String> getPatterns() { return patterns; }
}
