/*
 * Parses the app config JSON once, in the constructor, into typed sub-configs and serves them
 * through getters, some of which supply fallbacks. The parsing itself is delegated to JsonParser
 * helpers, and an RMAppConfig is always built from the activity. getCommentConfig substitutes and
 * caches a fallback, and getTrackingGaId falls back to a string resource. urlIsWIthinDomain treats
 * every URL as inside when there is no domain config, and processTrackingConfig can replace the
 * tracking id after construction.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.graphics.Color;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.RMPushConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppConfig {
    private DomainConfig domainConfig;
    private String trackingGaId;
    private int baseColor;
    /**
     * Pre-initialised so that a config built from null JSON still returns a non-null promobar
     * config; non-null JSON overwrites it with whatever the parser returns.
     */
    private PromobarConfig promoBarConfig = new PromobarConfig();
    private ArrayList<PagerItemConfig> cubePageConfig, nonCubePageConfig;
    private UpdateScreenConfig updateScreenConfig;
    private ConsoleConfig consoleConfig;
    private String appLogoUrl;
    private RMAppConfig rmAppConfig;
    private MenuConfig menuConfig;
    private RMPushConfig pushConfig;
    private CommentConfig commentConfig;

    public AppConfig(RMActivity activity, JSONObject jsonObject) {
        rmAppConfig = new RMAppConfig(activity);

        // With null JSON only rmAppConfig is set; the other sub-configs stay null and baseColor
        // stays 0.
        if (jsonObject != null) {
            // Für Org-Config
            this.cubePageConfig = JsonParser.parseCubePageConfig(jsonObject);
            this.nonCubePageConfig = JsonParser.parseNonCubePageConfig(jsonObject);
            this.menuConfig = JsonParser.getmenuConfig(jsonObject);
            this.promoBarConfig = JsonParser.getPromobarConfig(jsonObject);
            this.appLogoUrl = JsonParser.getAppLogoUrl(jsonObject);

            // Für Domain-Config
            JSONObject domainObj = JsonParser.nestedJSONObject(jsonObject, "config>domain");
            this.domainConfig = new DomainConfig(domainObj);

            // Push
            this.pushConfig = JsonParser.getPushConfig(activity, jsonObject);

            // CommentConfig
            this.commentConfig = JsonParser.getCommentConfig(jsonObject);

            this.consoleConfig = JsonParser.getConsoleConfig(jsonObject);
            this.updateScreenConfig = JsonParser.getUpdateScreenConfig(jsonObject);

            //tracking ga
            JSONObject gaObj = JsonParser.nestedJSONObject(jsonObject, "config>tracking>ga");
            this.trackingGaId = JsonParser.getString(gaObj, "gaId");

            //baseColor
            JSONObject configEl = JsonParser.getConfig(jsonObject);
            String base_color_string = JsonParser.getString(configEl, "baseColor");
            // A configured baseColor string is parsed by Color.parseColor (e.g. "#FF0000");
            // without one, the theme colour resource is used.
            if (base_color_string != null) {
                this.baseColor = Color.parseColor(base_color_string);
            } else {
                this.baseColor = ContextCompat.getColor(activity, R.color.rm_theme_color);
            }
        }
    }

    public PromobarConfig getPromobarConfig() {
        return promoBarConfig;
    }

    public ArrayList<PagerItemConfig> getCubePageConfig() {
        return cubePageConfig;
    }

    public ArrayList<PagerItemConfig> getNonCubePageConfig() {
        return nonCubePageConfig;
    }

    /**
     * Returns the index of the first cube page whose data URL, or one of its patterns, equals url
     * exactly; patterns are compared as plain strings, not wildcards. Returns -1 when nothing
     * matches or no cube config was parsed.
     */
    public int findCubePage(String url) {
        if (cubePageConfig != null) {
            int count = cubePageConfig.size();
            for (int i = 0; i < count; i++) {

                // 1. equality with data-url
                if (cubePageConfig.get(i).getDataUrl().equals(url))
                    return i;

                // 2. equality with one of the patterns
                for (String pattern : cubePageConfig.get(i).getPatterns()) {
                    if (url.equals(pattern))
                        return i;
                }

            }
        }
        return -1;
    }

    public RMAppConfig cfg() {
        return this.rmAppConfig;
    }

    public boolean urlIsWIthinDomain(String url) {
        boolean within = true;
        if (domainConfig != null) {
            within = domainConfig.urlIsWIthinDomain(url);
        }
        return within;
    }

    /**
     * An out-of-range index and a missing cube config both give null instead of an exception.
     */
    public PagerItemConfig getCubePageConfig(int index) {
        try {
            return cubePageConfig.get(index);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The fallback is created on the first call and then kept, so later calls return the same
     * object.
     */
    public CommentConfig getCommentConfig(){
        if (commentConfig == null){
            commentConfig = Utils.getFallbackCommentConfig();
        }
        return commentConfig;
    }

    /**
     * Reads gaId from config>ga. A missing value sets the field to null, which makes
     * getTrackingGaId fall back to the resource id.
     */
    public void processTrackingConfig(JSONObject config){
        this.trackingGaId = JsonParser.getString(JsonParser.getJSONObject(config, "ga"),"gaId");
    }

    public String getTrackingGaId(RMActivity rmActivity) {
        if (trackingGaId != null){
            return trackingGaId;
        }
        return rmActivity.getString(R.string.tracking_ga_id);
    }

    /**
     * Null when there is no domain config, which happens when the constructor got null JSON.
     */
    public String getBaseUrl(){
        if (domainConfig != null) {
            return domainConfig.getBaseUrl();
        }
        return null;
    }

    public ConsoleConfig getConsoleConfig() {
        return consoleConfig;
    }

    public UpdateScreenConfig getUpdateScreenConfig() {
        return updateScreenConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public RMPushConfig getPushConfig(){
        return pushConfig;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }
}
