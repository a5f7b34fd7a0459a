/*
 * Holds an ad configuration as JSON text and derives ad aliases and ad webview URLs from it. The
 * config maps channel names to arrays of objects, each keyed by channel type with an alias as
 * value. Both lookups take the named channel's array, fall back to the "default" array, and use
 * the first object that has the key. get_webview_url combines that lookup with page JSON metadata,
 * the activity's glimr string, the screen width and the current location into one query URL.
 * get_adchannel_from_pageobj reads the channel name from a page object.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement implements Serializable {

    // kept as a String so the object stays serializable
    private String globalConfig;

    /**
     * Only the JSON text is kept, so later edits to obj1 do not reach this object; every reader
     * reparses the text.
     */
    public Advertisement(JSONObject obj1) {
        this.globalConfig = obj1.toString();
    }

    public JSONObject getGlobalConfig() {
        return JsonParser.JSONObject(globalConfig);
    }

    /**
     * Without an articleId the ad's own alias is used. With one, the alias is looked up in the
     * global config with the ad's title as the channel type, so the same slot can map to different
     * ids per channel.
     */
    public String get_webview_url(String baseUrl, RMActivity activity, JSONObject obj, ListAd ad, String articleId) {
        String alias = "";
        String pagetype = "article-index";
        String lat = "";
        String lon = "";
        String categoryDescription = "dashboard";
        String adChannel = null;
        String myContent = "";
        int width = 0;
        String glimr = "";
        String articleID_toUse = "";
        if (articleId != null && !articleId.equals("")) {
            articleID_toUse = articleId;
        }

        JSONObject adMetaConfigObj = JsonParser.nestedJSONObject(obj, "meta>ads>dfp");
        adChannel = JsonParser.getString(adMetaConfigObj, "channel");
        // Pages without meta>ads>dfp>channel count as the "default" channel, so adChannel is
        // non-null from here on.
        if (adChannel == null) {
            adChannel = "default";
        }

        if (articleId != null && !articleId.equals("")) {
            String adID = "";
            try {
                JSONObject json_obj = JsonParser.JSONObject(globalConfig);
                if (json_obj != null) {
                    JSONArray channels;
                    if (adChannel != null && !json_obj.isNull(adChannel)) {
                        channels = json_obj.getJSONArray(adChannel);
                    } else if (!json_obj.isNull("default")) {
                        channels = json_obj.getJSONArray("default");
                    } else {
                        channels = null;
                    }
                    String adChannelType = ad.get_title();
                    // The ad title is the key inside each channel object. For example, title "top"
                    // in [{"x":"1"},{"top":"7"}] skips the first object (getString throws and adID
                    // stays "") and stops with "7".
                    if (adChannelType != null && channels != null && channels.length() > 0) {
                        int count = channels.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject aChannel = channels.getJSONObject(i);
                            try {
                                adID = aChannel.getString(adChannelType);
                            } catch (JSONException ignored) {
                            }
                            // Stops at the first object that yields a non-empty alias; when none
                            // does, the alias ends as "".
                            if (!adID.equals("")) break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (adID != null) {
                alias = adID;
            }
        } else {
            alias = ad.get_alias();
        }
        try {
            // Falls back to "dashboard" when meta, category or description is absent or of the
            // wrong JSON type.
            if (!obj.isNull("meta")) {
                JSONObject metaObj = obj.getJSONObject("meta");
                if (!metaObj.isNull("category")) {
                    JSONObject categoryObj = metaObj.getJSONObject("category");
                    if (!categoryObj.isNull("description"))
                        categoryDescription = categoryObj.getString("description");
                }
            }
        } catch (JSONException ignored) {
        }

        // Article pages take priority: with an articleId the pagetype is "article-detail" even on
        // the "homepage" channel. Otherwise "homepage" gives "home" and every other channel keeps
        // "article-index".
        if (articleId != null && !articleId.equals("")) {
            pagetype = "article-detail";
        } else {
            if (adChannel != null && adChannel.equals("homepage")) {
                pagetype = "home";
            }
        }

        // glimr
        String glimrstring = activity.getGlimrAdString();
        if (glimrstring != null) {
            glimr = glimrstring;
        }

        // screenwidth
        int screenwidth = Utils.get_screenwidth_px();
        width = screenwidth;

        // geocoordinates
        RMLatLon coord = activity.getLocatonManager().get_lat_lon();
        // Without a location fix, lat and lon stay empty and the URL carries "&lat=&lon=".
        if (coord != null) {
            lat = Double.toString(coord.lat);
            lon = Double.toString(coord.lon);
        }

        // Every parameter is always present, empty where no value was found; the path is baseUrl
        // plus the app config's ad URL extension.
        myContent = baseUrl
                + activity.getAppConfig().cfg().get_ad_url_ext()
                + "?adId=" + alias
                + "&categoryDescription=" + categoryDescription
                + "&lat=" + lat
                + "&lon=" + lon
                + "&pagetype=" + pagetype
                + "&glimrString=" + glimr
                + "&screenWidth=" + width
                + "&articleID=" + articleID_toUse
                + "&platform=android";
        return myContent;
    }

    /**
     * Same channel lookup as in get_webview_url, but it returns null when no object has
     * channeltype, when the config lacks both adchannel and "default", or when parsing fails.
     */
    public String get_alias_from_adchannel(String adchannel, String channeltype) {
        String alias = null;
        try {
            JSONObject json_obj = JsonParser.JSONObject(globalConfig);
            if (json_obj != null) {
                JSONArray channels;
                if (adchannel != null && !json_obj.isNull(adchannel)) {
                    channels = json_obj.getJSONArray(adchannel);
                } else if (!json_obj.isNull("default")) {
                    channels = json_obj.getJSONArray("default");
                } else {
                    channels = null;
                }
                if (channeltype != null && channels != null && channels.length() > 0) {
                    int count = channels.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject aChannel = channels.getJSONObject(i);
                        try {
                            alias = aChannel.getString(channeltype);
                        } catch (JSONException ignored) {
                        }
                        // Because alias stays null until a getString succeeds, the first object
                        // that contains channeltype wins, even if its value is empty.
                        if (alias != null) break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alias;
    }

    /**
     * Walks config>meta>ads>dfp>channel one level at a time. A missing level yields null, and a
     * level of the wrong JSON type is caught and also yields null.
     */
    public String get_adchannel_from_pageobj(JSONObject pageObj) {
        String alias = null;
        try {
            if (!pageObj.isNull("config") && pageObj.has("config")) {
                JSONObject config = pageObj.getJSONObject("config");
                if (config.has("meta")) {
                    JSONObject meta = config.getJSONObject("meta");
                    if (meta.has("ads")) {
                        JSONObject ads = meta.getJSONObject("ads");
                        if (ads.has("dfp")) {
                            JSONObject dfp = ads.getJSONObject("dfp");
                            if (dfp.has("channel")) {
                                alias = dfp.getString("channel");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alias;
    }

}
