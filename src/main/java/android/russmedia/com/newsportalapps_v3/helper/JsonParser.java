/*
 * Turns JSON from the backend into the app's model objects: menus, pager configs, push settings,
 * article details and the typed list items that make up a page. The get* helpers at the top wrap
 * org.json access so that a missing key, a JSON null, a wrong type or a null container gives null
 * (or a default) instead of an exception, and most parsers below build on them. getListElements is
 * the main page path: it walks a page's "elements" array, drops elements restricted to other
 * devices, and sends each remaining element by its "type" to a builder such as process_aufmacher,
 * process_ad or add_mediaslider, all of which append to one shared result list. Teaser parsing
 * also fills the ArticleDetailCache and the DashboardArticleIds set, and getListElements flushes
 * that set once after its loop. The class holds no field besides LOG_TAG; the state it touches
 * belongs to the caches, the activity and the Girls singleton passed in or reached through calls.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.ArticleTemplateTask;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.caching.DashboardArticleIds;
import android.russmedia.com.newsportalapps_v3.caching.RMPushConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.AufmacherExtensions;
import android.russmedia.com.newsportalapps_v3.dataobjects.ChartbeatItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.CommentConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ConsoleConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.CubeMenu;
import android.russmedia.com.newsportalapps_v3.dataobjects.Cutnutstories;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.russmedia.com.newsportalapps_v3.dataobjects.InstagramItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListBanner;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListGallerySlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListInstagram;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListMostRead;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListRadioCharts;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListRadioPlayer;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListServiceWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListSingleButtonSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListSpacer;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTrafficBox;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTrafficItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTwitter;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeatherWarningWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWebview;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.MostEverythingElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.MostReadItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.MultipleButtonSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.PromobarConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.UpdateScreenConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Tag for the per-element timing lines in getListElements and the failing-id line in
     * process_aufmacher.
     */
    private static final String LOG_TAG = "JsonParser";

    /**********************************************************************************************/
    /*********************************** Generic JSON stuff ***************************************/
    /**********************************************************************************************/
    public static JSONArray insertFirst(JSONArray array, JSONObject object) {
        // Builds a new array with object at index 0 followed by every element of array, and never
        // puts anything into array itself; for example [a, b] with x gives [x, a, b]. A null array
        // throws inside length(), which the NullPointerException branch turns into a null return,
        // so callers must check the result before using it.
        try {
            JSONArray ret = new JSONArray();
            ret.put(object);
            int length = array.length();
            for(int i = 0; i < length; i++) {
                ret.put(array.get(i));
            }
            return ret;
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }


    /**
     * Any parse failure returns null, so the caller must null-check; unlike JSONArray below there
     * is no empty fallback object.
     */
    public static JSONObject JSONObject(String jsonObjectString){
        try {
            return new JSONObject(jsonObjectString);}
        catch (Exception e){
            return null;}
    }

    /**
     * Any parse failure gives a new empty array instead of null, so callers can iterate the result
     * directly; the price is that malformed text and a real empty array look the same to them.
     */
    public static JSONArray JSONArray(String jsonArrayString){
        try {
            return new JSONArray(jsonArrayString);}
        catch (Exception e){
            return new JSONArray();}
    }

    /**
     * Walks a path of keys separated by '>' one object level at a time, so "user>errors" returns
     * entry.user.errors. It returns null as soon as the current level is null, lacks the next key,
     * or holds a non-object value under it, so a null result does not tell which level failed. A
     * null entry fails on the first check and also returns null.
     */
    public static JSONObject nestedJSONObject(JSONObject entry, String hierarchy){
        String[] splitted = hierarchy.split(">");
        JSONObject local = entry;
        for(String s: splitted){
            if (local == null){
                //the Level we pulled before was already wrong
                return null;
            }
            if (!(local.has(s))) {
                // the Level we pulled before was already wrong
                return null;
            }
            try {
                // getJSONObject throws for a JSON null or a value of another type; the trace is
                // printed and the walk ends with null rather than continuing with a wrong level.
                local = local.getJSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return local;
    }

    /**********************************************************************************************/
    /**********************************    Getter for JSON Fields   ********************************/
    /**********************************************************************************************/
    public static String getString(JSONObject jobj, String key){
        // isNull treats a missing key and a JSON null alike, and a null jobj raises a
        // NullPointerException that is caught, so every failure path leaves str as null. The boxed
        // getters below follow the same pattern for their own types.
        String str = null;
        try {
            if (!jobj.isNull(key))
                str = jobj.getString(key);
        } catch (JSONException e) {
            ;
        } catch (NullPointerException e) {
            ;
        }
        return str;
    }

    /**
     * Returns a boxed Boolean so that "absent" (null) stays distinct from false; a caller that
     * unboxes the result directly needs the key to be present and boolean.
     */
    public static Boolean getBoolean(JSONObject jobj, String key){
        Boolean bool = null;
        try {
            if (!jobj.isNull(key))
                bool = jobj.getBoolean(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }

        return bool;
    }
    /**
     * Boxed int; null stands for a missing key, a JSON null, an unreadable value or a null jobj.
     */
    public static Integer getInt(JSONObject jobj, String key){
        Integer i = null;
        try {
            if (!jobj.isNull(key))
                i = jobj.getInt(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return i;}

    /**
     * Primitive variant: def comes back for a missing key, a JSON null, a value that cannot be
     * read as an int, or a null jobj; for example getInt(o, "x", 5) on {} gives 5.
     */
    public static int getInt(JSONObject jobj, String key, int def){
        int i = def;
        try {
            if (!jobj.isNull(key))
                i = jobj.getInt(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return i;}

    /**
     * Boxed long with the same null rules as getInt.
     */
    public static Long getLong(JSONObject jobj, String key){
        Long l = null;
        try {
            if (!jobj.isNull(key))
                l = jobj.getLong(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return l;}

    /**
     * Boxed double with the same null rules as getInt.
     */
    public static Double getDouble(JSONObject jobj, String key){
        Double d = null;
        try {
            if (!jobj.isNull(key))
                d = jobj.getDouble(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return d;}

    /**
     * Null both when the key is absent and when its value is not an object; because a null jobj is
     * absorbed by the NullPointerException branch, calls like getJSONObject(getJSONObject(a, "b"),
     * "c") can be chained without checks in between.
     */
    public static JSONObject getJSONObject(JSONObject jobj, String key){
        JSONObject it = null;
        try {
            if (!jobj.isNull(key))
                it = jobj.getJSONObject(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return it;}

    /**********************************************************************************************/
    /****************************    Getter for other JSON items    *******************************/
    /**********************************************************************************************/
    public static JSONArray getJSONArray(JSONObject jobj, String key){
        // Unlike the object getters, no isNull test is made first; a missing key or a JSON null
        // makes getJSONArray throw, which is caught, so the result is still null in those cases.
        JSONArray ja = null;
        try {
            ja = jobj.getJSONArray(key);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return ja;}

    /**
     * An index out of range, a non-array entry or a null jarr all give null.
     */
    public static JSONArray getJSONArray(JSONArray jarr, int i) {
        JSONArray it = null;
        try {
            it = jarr.getJSONArray(i);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return it;
    }

    /**
     * An index out of range, a non-object entry or a null jarr all give null; callers such as
     * parseNonCubePageConfig rely on that and pass the null on to further getters.
     */
    public static JSONObject getJSONObject(JSONArray jarr, int i) {
        JSONObject it = null;
        try {
            it = jarr.getJSONObject(i);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return it;
    }

    /**
     * An index out of range or a null jarr gives null; isStringInArray and the pattern loops read
     * entries through this.
     */
    public static String getString(JSONArray jarr, int i) {
        String it = null;
        try {
            it = jarr.getString(i);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return it;
    }

    /**
     * Lets callers skip the try block; when put throws a JSONException the trace is printed and
     * jsonObject is left as it was.
     */
    public static void put(JSONObject jsonObject, String key, Object value){
        try {
            jsonObject.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SSO counts as unreachable only when userJson.user.errors.sso_error is an array holding
     * exactly the string "Could not connect". A missing user, errors or sso_error level makes
     * nestedJSONObject or getJSONArray return null, and that case counts as reachable.
     */
    public static boolean isSsoReachable(JSONObject userJson) {
        JSONArray sso_errors = getJSONArray(nestedJSONObject(userJson,"user>errors"),"sso_error");
        if (sso_errors != null) {
            if (isStringInArray(sso_errors,"Could not connect")){
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan with exact, case-sensitive equals; null for either argument gives false, and
     * entries that getString cannot read come back null and never match.
     */
    public static boolean isStringInArray(JSONArray arr, String s){
        if (arr == null || s == null) return false;
        for(int i = 0; i < arr.length(); i++) {
            String temp = getString(arr,i);
            if (s.equals(temp)) {
                return true;
            }
        }
        return false;
    }
    /**********************************************************************************************/
    /***************************    String processing stuff    ************************************/
    /**********************************************************************************************/

    public static ArrayList<MenuItem> processCubeMenuItems(JSONArray menuArray) {
        // menuArray must not be null. Each array entry yields at most one MenuItem, and the result
        // keeps array order.
        int len = menuArray.length();
        ArrayList<MenuItem> menuItemArray = new ArrayList<MenuItem>();
        for (int i = 0; i < len; ++i) {
            try {
                JSONObject jsnElem = menuArray.getJSONObject(i);
                // Entries without a type are skipped silently, before any config is read.
                if(!jsnElem.has("type") ) continue;
                String jsnType = jsnElem.getString("type");
                // Only the five listed item types that also carry a config object are kept; any
                // other type is dropped without notice.
                if ((jsnType.equals("menuitem") || jsnType.equals("menuheadline") ||
                        jsnType.equals("searchfield") || jsnType.equals("locateitem") || jsnType.equals("loginitem")) && jsnElem.has("config")) {
                    JSONObject jsnConf = jsnElem.getJSONObject("config");
                    // Each optional config field becomes null when its key is absent; only the
                    // name is read from the element itself rather than from config.
                    String jsnTitle = jsnConf.has("title") ? jsnConf.getString("title") : null;
                    String jsnName = jsnElem.has("name") ? jsnElem.getString("name") : null;
                    String jsnUrl = jsnConf.has("url") ? jsnConf.getString("url") : null;
                    String jsnColor = jsnConf.has("color") ? jsnConf.getString("color") : null;
                    String jsnFontColor = jsnConf.has("fontColor") ? jsnConf.getString("fontColor") : null;
                    String jsnViewType = jsnConf.has("viewType") ? jsnConf.getString("viewType") : null;
                    // searchType, when present, replaces viewType; for example a config with
                    // viewType "list" and searchType "full" ends with "full", and one with only
                    // searchType still gets it.
                    jsnViewType = jsnConf.has("searchType") ? jsnConf.getString("searchType") : jsnViewType;
                    // The favicon flag comes from key presence alone, so it is true whenever
                    // favIcon exists in config.
                    boolean jsnHasFavicon = jsnConf.has("favIcon");
                    String jsnFaviconUrl = jsnHasFavicon ? jsnConf.getString("favIcon") : null;
                    String jsnResultUrl = jsnConf.has("resultUrl") ? jsnConf.getString("resultUrl") : null;
                    // These two use the null-safe getString helper instead of has/getString, so a
                    // JSON null also reads as missing.
                    String jsnLoginTitle = getString(jsnConf,"loginTitle");
                    String jsnLogoutTitle = getString(jsnConf,"logoutTitle");

                    HashMap locateLoginTitles = null;
                    // The title map is built only when both titles are present; with just one of
                    // them it stays null and neither title reaches the MenuItem.
                    if (jsnLoginTitle != null && jsnLogoutTitle != null){
                        locateLoginTitles = new HashMap(2);
                        locateLoginTitles.put("loginTitle",jsnLoginTitle);
                        locateLoginTitles.put("logoutTitle",jsnLogoutTitle);
                    }

                    MenuItem mItem = new MenuItem(jsnTitle,jsnName,jsnType,jsnUrl,jsnColor,jsnFontColor,jsnViewType,jsnHasFavicon,jsnFaviconUrl,jsnResultUrl,locateLoginTitles);
                    menuItemArray.add(mItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return menuItemArray;
    }

    public static ArrayList<MenuItem> processNonCubeMenuItems(JSONArray menuArray) {
        // Applies the same type filter and field mapping as processCubeMenuItems; getmenuConfig
        // uses it for non-cube menus and getPromobarConfig for promobar entries. menuArray must
        // not be null here either.
        int len = menuArray.length();
        ArrayList<MenuItem> menuItemArray = new ArrayList<MenuItem>();
        for (int i = 0; i < len; ++i) {
            try {
                JSONObject jsnElem = menuArray.getJSONObject(i);
                if(!jsnElem.has("type") ) continue;
                String jsnType = jsnElem.getString("type");
                if ((jsnType.equals("menuitem") || jsnType.equals("menuheadline") ||
                        jsnType.equals("searchfield") || jsnType.equals("locateitem") || jsnType.equals("loginitem")) && jsnElem.has("config")) {
                    JSONObject jsnConf = jsnElem.getJSONObject("config");
                    String jsnTitle = jsnConf.has("title") ? jsnConf.getString("title") : null;
                    String jsnName = jsnElem.has("name") ? jsnElem.getString("name") : null;
                    String jsnUrl = jsnConf.has("url") ? jsnConf.getString("url") : null;
                    String jsnColor = jsnConf.has("color") ? jsnConf.getString("color") : null;
                    String jsnFontColor = jsnConf.has("fontColor") ? jsnConf.getString("fontColor") : null;
                    String jsnViewType = jsnConf.has("viewType") ? jsnConf.getString("viewType") : null;
                    jsnViewType = jsnConf.has("searchType") ? jsnConf.getString("searchType") : jsnViewType;
                    boolean jsnHasFavicon = jsnConf.has("favIcon");
                    String jsnFaviconUrl = jsnHasFavicon ? jsnConf.getString("favIcon") : null;
                    String jsnResultUrl = jsnConf.has("resultUrl") ? jsnConf.getString("resultUrl") : null;
                    String jsnLoginTitle = getString(jsnConf,"loginTitle");
                    String jsnLogoutTitle = getString(jsnConf,"logoutTitle");

                    HashMap locateLoginTitles = null;
                    if (jsnLoginTitle != null && jsnLogoutTitle != null){
                        locateLoginTitles = new HashMap(2);
                        locateLoginTitles.put("loginTitle",jsnLoginTitle);
                        locateLoginTitles.put("logoutTitle",jsnLogoutTitle);
                    }

                    MenuItem mItem = new MenuItem(jsnTitle,jsnName,jsnType,jsnUrl,jsnColor,jsnFontColor,jsnViewType,jsnHasFavicon,jsnFaviconUrl,jsnResultUrl,locateLoginTitles);
                    menuItemArray.add(mItem);

                }
            } catch (JSONException e) {
                // As above, a failing entry is skipped and the rest of the array is still
                // processed.
                e.printStackTrace();
            }
        }
        return menuItemArray;
    }

    public static void processArticleTemplate(Context context, String template) {
        // The template URL is template followed by two string resources appended in this order.
        String route = context.getString(R.string.article_template_font_ext);
        String path = template + route;
        route = context.getString(R.string.article_template_add_ext);
        path = path + route;
        // The task runs on the shared thread pool, so this method returns at once and any result
        // of fetching the template is handled inside ArticleTemplateTask, not here.
        ArticleTemplateTask awt = new ArticleTemplateTask(context);
        awt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    /**
     * Returns the top-level "config" object, or null when the text is not valid JSON or has no
     * config key.
     */
    public static JSONObject getConfig(String jsonString) {
        JSONObject configJsonObj = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has("config")) {
                configJsonObj = jsonObj.getJSONObject("config");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return configJsonObj;
    }

    private static Advertisement processGlobalAdConfig(JSONObject ad) {
        // Prefers ad.dfp.zonesByChannel; when any level of that path is missing it falls back to
        // ad.adtech below.
        JSONObject config = nestedJSONObject(ad,"dfp>zonesByChannel");

        // fallback: Adtech config
        if (config == null){
            config = getJSONObject(ad,"adtech");
        }

        // When neither block exists the Advertisement is built with a null config.
        Advertisement adv = new Advertisement(config);
        return adv;
    }

    /**
     * True only when deactivateAds.Android is present and true; a missing block, a missing flag or
     * false all keep ads on. For example {"deactivateAds":{"Android":true}} gives true and
     * {"deactivateAds":{}} gives false.
     */
    public static boolean adsDeactivated(JSONObject jsonConfigObj) {
        JSONObject deactivateAdsJSON = getJSONObject(jsonConfigObj,"deactivateAds");
        if (deactivateAdsJSON == null) return false;
        Boolean adsDeactivated = getBoolean(deactivateAdsJSON,"Android");
        if (adsDeactivated == null || !adsDeactivated) return false;
        return true;
    }

    public static CommentConfig getCommentConfig(JSONObject jsonObject) {
        // getJSONObject absorbs a null config, so reading commenting before the null check below
        // raises nothing.
        JSONObject config = getJSONObject(jsonObject,"config");
        JSONObject commenting = getJSONObject(config, "commenting");
       if (config != null){
            Boolean allowAnonymous = getBoolean(commenting, "anonymous");
            String message = getString(commenting, "message");

           // Both anonymous and message must be present to build a CommentConfig; any missing
           // piece, including a missing config or commenting block, falls through to
           // Utils.getFallbackCommentConfig().
           if (allowAnonymous != null && message != null){
               return new CommentConfig(allowAnonymous, message);
           }
        }
        return Utils.getFallbackCommentConfig();
    }

    public static ConsoleConfig getConsoleConfig(JSONObject jsonObject) {
        // A null input or a missing config or consoleUsers still produces a ConsoleConfig, just
        // with an empty list.
        ArrayList<String> consoleConfigArr = new ArrayList<String>();
        if (jsonObject != null) {
            JSONObject config = getJSONObject(jsonObject,"config");

            if (config != null){
                JSONArray consoleUsersJSONArr = getJSONArray(config,"consoleUsers");

                if (consoleUsersJSONArr != null) {
                    for (int i = 0; i < consoleUsersJSONArr.length(); i++) {
                        String str = getString(consoleUsersJSONArr,i);
                        if (str != null) {
                            // Names are stored lower-cased, so "Editor" becomes "editor";
                            // non-string or null entries are skipped.
                            consoleConfigArr.add(str.toLowerCase());
                        }
                    }
                }
            }
        }
        ConsoleConfig consoleConfig = new ConsoleConfig(consoleConfigArr);
        return consoleConfig;
    }

    public static UpdateScreenConfig getUpdateScreenConfig(JSONObject jsonObject) {
        // Both versions default to 0 and stay 0 for any part of the structure that is missing.
        int latestSupportedAndroidAppVersion = 0;
        int currentAndroidAppVersion = 0;
        if (jsonObject != null) {
            JSONObject config = getJSONObject(jsonObject,"config");

            if (config != null){
                JSONObject version = getJSONObject(config,"version");
                if (version != null){
                    try {
                        JSONObject latestSupported = getJSONObject(version,"latestSupported");
                        // latestSupported is read first; a JSONException while reading current
                        // afterwards keeps the value already read, so latest 120 with no current
                        // android version gives current 0 and latest 120.
                        latestSupportedAndroidAppVersion = latestSupported.getJSONObject("android").getInt("version");
                        JSONObject current = getJSONObject(version,"current");
                        currentAndroidAppVersion = current.getJSONObject("android").getInt("version");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // The constructor takes the current version first and the latest supported version second.
        UpdateScreenConfig availableAppVersions = new UpdateScreenConfig(currentAndroidAppVersion,latestSupportedAndroidAppVersion);
        return availableAppVersions;
    }

    public static ArrayList<PagerItemConfig> parseNonCubePageConfig(JSONObject jsonObject) {
        // Returns null when there is no elements array, but an empty list when elements exist and
        // none qualify.
        JSONArray elementsJSONArr = getJSONArray(jsonObject,"elements");

        if (elementsJSONArr != null) {
            int len = elementsJSONArr.length();
            ArrayList<PagerItemConfig> pagerItemConfigArr = new ArrayList<PagerItemConfig>();

            for(int i = 0; i < len; i++) {
                JSONObject elementObj = getJSONObject(elementsJSONArr,i);
                JSONObject configObj = getJSONObject(elementObj,"config");
                // Only elements whose config lacks the cube key are taken; an element whose cube
                // is false therefore appears neither here nor in parseCubePageConfig, which needs
                // cube true.
                if(configObj != null && !configObj.has("cube")) {
                    String title = getString(configObj,"title");
                    String name = getString(elementObj,"name");
                    String type = getString(elementObj,"type");
                    String url = getString(configObj,"url");

                    JSONArray patternArr = getJSONArray(configObj,"pattern");
                    ArrayList<String> patternList = new ArrayList<String>();
                    if(patternArr != null) {
                        for (int j = 0; j < patternArr.length(); j++) {
                            String patternStr = getString(patternArr,j);
                            patternList.add(patternStr);
                        }
                    }

                    // The whole element, not only its config, is handed to PagerItemConfig, and no
                    // tracking object is passed for non-cube pages.
                    PagerItemConfig pagerItemConfig = new PagerItemConfig(type, title, name, url, patternList, elementObj, null);
                    pagerItemConfigArr.add(pagerItemConfig);
                }
            }

            return pagerItemConfigArr;
        }

        return null;
    }

    public static ArrayList<PagerItemConfig> parseCubePageConfig(JSONObject jsonObject) {
        // Always returns a list, empty when elements is missing or no element is a cube page.
        ArrayList<PagerItemConfig> pagerItemConfigArr = new ArrayList<PagerItemConfig>();

        JSONArray elementsJSONArr = getJSONArray(jsonObject,"elements");

        if (elementsJSONArr != null) {
            int len = elementsJSONArr.length();

            for(int i = 0; i < len; i++) {
                JSONObject elementObj = getJSONObject(elementsJSONArr,i);
                JSONObject configObj = getJSONObject(elementObj,"config");
                // A cube page needs config.cube to be present and true.
                if(configObj != null && configObj.has("cube") && getBoolean(configObj,"cube")) {
                    String title = getString(configObj,"title");
                    String name = getString(elementObj,"name");

                    JSONArray patternArr = getJSONArray(configObj,"pattern");
                    ArrayList<String> patternList = new ArrayList<String>();
                    if(patternArr != null) {
                        for (int j = 0; j < patternArr.length(); j++) {
                            patternList.add(getString(patternArr,j));
                        }
                    }

                    String type = getString(elementObj,"type");
                    String url = getString(configObj,"url");
                    // meta.tracking is optional; it is passed as null when absent.
                    JSONObject trackingConfigObj = nestedJSONObject(configObj,"meta>tracking");

                    // Here the config object itself, not the whole element, goes to
                    // PagerItemConfig, together with the tracking object.
                    PagerItemConfig pagerItemConfig = new PagerItemConfig(type, title, name, url, patternList, configObj, trackingConfigObj);
                    pagerItemConfigArr.add(pagerItemConfig);
                }
            }
        }

        return pagerItemConfigArr;
    }

    public static PromobarConfig getPromobarConfig(JSONObject jsonObject) {
        // An empty PromobarConfig is returned when no element matches.
        PromobarConfig promobarConfig = new PromobarConfig();

        JSONArray elementsJSONArr = getJSONArray(jsonObject,"elements");
        ArrayList<MenuItem> promobarItems = new ArrayList<MenuItem>();

        if (elementsJSONArr != null) {
            for (int i = 0; i < elementsJSONArr.length(); i++) {
                try {
                    // Every element named "promobar" contributes the items of its
                    // elements.elements array through its own addPromobarItems call. An element
                    // without a name, or a promobar element without that nested array, throws a
                    // JSONException that is caught, and the loop moves on to the next element.
                    if(elementsJSONArr.getJSONObject(i).getString("name").equals("promobar")) {
                        promobarItems = processNonCubeMenuItems(elementsJSONArr.getJSONObject(i).getJSONObject("elements").getJSONArray("elements"));
                        promobarConfig.addPromobarItems(promobarItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return promobarConfig;
    }

    public static String getAppLogoUrl(JSONObject jsonObject) {
        // Null unless some element named "applogo" has config.url.
        String newAppLogoUrl = null;

        JSONArray elementsJSONArr = getJSONArray(jsonObject,"elements");

        if (elementsJSONArr != null) {
            for (int i = 0; i < elementsJSONArr.length(); i++) {
                try {
                    // The loop does not stop at a match, so when several applogo elements carry a
                    // URL the last one in the array wins.
                    if(elementsJSONArr.getJSONObject(i).getString("name").equals("applogo")) {
                        JSONObject elementJSONObj = elementsJSONArr.getJSONObject(i);
                        if(elementJSONObj.has("config")) {
                            JSONObject configJSONObj = elementJSONObj.getJSONObject("config");
                            if(configJSONObj.has("url")) {
                                newAppLogoUrl = configJSONObj.getString("url");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return newAppLogoUrl;
    }

    public static MenuConfig getmenuConfig(JSONObject jsonObject) {
        // Returns null only when the elements array is missing; otherwise a MenuConfig, possibly
        // holding no menus.
        MenuConfig menuConfig = null;

        JSONArray elementsJSONArr = getJSONArray(jsonObject,"elements");

        if (elementsJSONArr != null) {
            int len = elementsJSONArr.length();
            menuConfig = new MenuConfig();

            // Index for cube menus; it only advances when a menu is actually added, so indexes
            // stay 0, 1, 2 in page order even when some cube elements are skipped.
            int cMIndex = 0;

            for(int i = 0; i < len; i++) {
                JSONObject elementObj = getJSONObject(elementsJSONArr,i);
                JSONObject configObj = getJSONObject(elementObj,"config");
                if(configObj != null) {
                    // Elements with a cube key are cube menus only when it is true; those with
                    // cube false are ignored, and elements without the key go to the non-cube
                    // branch.
                    if (configObj.has("cube")) {
                        boolean isCube = getBoolean(configObj,"cube");
                        if (isCube) {
                            String title = getString(configObj,"title");
                            // For cube menus title and type are read from the config object, while
                            // the non-cube branch below reads name and type from the element
                            // itself.
                            String name = getString(configObj,"name");
                            String type = getString(configObj,"type");
                            String url = getString(configObj,"url");
                            JSONObject menuObj = getJSONObject(elementObj,"elements");
                            if (menuObj != null) {
                                String menuType = getString(menuObj,"type");
                                // Only a nested "elements" object of type "menu" that has its own
                                // elements array produces a menu.
                                if ("menu".equals(menuType)) {
                                    JSONArray elementsArr = getJSONArray(menuObj,"elements");
                                    if(elementsArr != null)
                                    {
                                        ArrayList<MenuItem> menuItemArray = processCubeMenuItems(elementsArr);
                                        CubeMenu cubeMenu = new CubeMenu(title, type, configObj, menuItemArray);
                                        menuConfig.addCubeMenu(cMIndex, cubeMenu);
                                        cMIndex++;
                                    }
                                }
                            }

                        }
                    } else {
                        String title = getString(configObj,"title");
                        String name = getString(elementObj,"name");
                        String type = getString(elementObj,"type");
                        JSONObject menuObj = getJSONObject(elementObj,"elements");
                        if (menuObj != null){
                            String menuType = getString(menuObj,"type");
                            if ("menu".equals(menuType)) {
                                JSONArray elementsArr = getJSONArray(menuObj,"elements");
                                if(elementsArr != null) {
                                    ArrayList<MenuItem> menuItemArray = processNonCubeMenuItems(elementsArr);
                                    CubeMenu cubeMenu = new CubeMenu(title, type, configObj, menuItemArray);
                                    // Non-cube menus are keyed by the element's name rather than
                                    // by position; two elements with the same name are both passed
                                    // to addNonCubeMenu under that key.
                                    menuConfig.addNonCubeMenu(name, cubeMenu);
                                }
                            }
                        }
                    }

                }
            }

        }

        return menuConfig;
    }

    public static Advertisement processAppConfig(RMActivity activity, JSONObject jsonObj) {
        // Stays null when jsonObj is null or has no ad block.
        Advertisement globalAdConfig = null;
        if (jsonObj != null) {
            // Three independent steps, each run only when its block exists: the article template
            // is fetched in the background, the ad block becomes the returned Advertisement, and
            // the tracking block is handed to the activity's app config.
            JSONObject templates = getJSONObject(jsonObj,"templates");
            if (templates != null && templates.has("article")) {
                String templateFilePath = getString(templates,"article");
                if (templateFilePath != null) {
                    processArticleTemplate(activity, templateFilePath);
                }
            }
            JSONObject ads = getJSONObject(jsonObj,"ad");
            if (ads != null) {
                globalAdConfig = processGlobalAdConfig(ads);
            }

            JSONObject tracking = getJSONObject(jsonObj,"tracking");
            if (tracking != null){
                activity.getAppConfig().processTrackingConfig(tracking);
            }
        }
        return globalAdConfig;
    }

    public static ArticleDetail parseArticle(RMActivity activity, JSONObject jsonObj, Advertisement globalAdConfig, String source) {
        // Thin wrapper that passes every argument straight to parseArticleDetail.
        ArticleDetail articleDetail = parseArticleDetail(activity, jsonObj, globalAdConfig, source);
        return articleDetail;
    }

    public static void addToArticleDetailCache(ArticleDetail articleDetail, ArticleDetailCache fragment){
        // Stores the serialized article under its id; a null article or a null cache makes the
        // call do nothing.
        if (articleDetail == null || fragment == null) return;
        String jsonString = Utils.serialize(articleDetail);
        fragment.put(articleDetail.getId(),jsonString);
    }
    /**
     * Returns null unless jsonObj is of type "article" and has an elements array holding at least
     * one untyped element. Typed elements feed side lists: "ad" (only with a globalAdConfig),
     * "outbrain" position keys for Android, and "editorialfeedback" title and subjects. An untyped
     * element carries the article body; if there are several, each rebuilds the ArticleDetail and
     * the last one wins. The side lists are attached after the loop, so it does not matter whether
     * they come before or after the content element.
     */
    public static ArticleDetail parseArticleDetail(RMActivity activity, JSONObject jsonObj, Advertisement globalAdConfig, String source) {



        ArticleDetail articleDetail = null;
        try {
            if (!jsonObj.has("type") || !jsonObj.getString("type").equals("article"))
                return articleDetail;

            String id = null;
            String title = null;
            String excerpt = null;
            String content = null;
            String imgSrc = null;
            String imgCaption = null;
            String imgCopyright = null;
            JSONObject config = null;
            String dateCreated = null;
            String dateModified = null;
            JSONObject jsonAuthor = null;
            JSONObject premiumContent = null;
            boolean externalPost = false;

            if (jsonObj.has("config"))
                config = jsonObj.getJSONObject("config");

            if (!jsonObj.has("elements"))
                return articleDetail;

            JSONArray elementsArr = jsonObj.getJSONArray("elements");
            // ads holds the parsed ListAd objects only so their count can be checked; the raw JSON
            // of each accepted ad element goes into jsonAds, which is what add_ads receives.
            ArrayList<ListObject> ads = new ArrayList<ListObject>(0);
            ArrayList<String> outbrainIds = new ArrayList<>();
            ArrayList<String> editorialfeedbackSubjects = new ArrayList<>();
            JSONArray jsonAds = new JSONArray();
            int len = elementsArr.length();
            String editorialfeedbackTitle = null;

            for(int i = 0; i < len; i++) {
                JSONObject elementsObj = elementsArr.getJSONObject(i);
                if(elementsObj.has("type")){
                    String type = elementsObj.getString("type");
                    // Ads are only collected if a global ad config is present
                    if (globalAdConfig != null && type.equals("ad")) {
                        ListAd adObj;
                        // An ad element that process_ad cannot resolve to an alias returns null
                        // and is left out of both lists.
                        adObj = process_ad(globalAdConfig, elementsObj, null);
                        if (adObj != null) {
                            ads.add(adObj);
                            jsonAds.put(elementsObj);
                        }

                    }
                    if("outbrain".equals(type) && elementsObj.has("config")){
                        JSONObject outbrainConfigJson = elementsObj.getJSONObject("config");
                        // Only the Android position key is read; an outbrain config without it
                        // adds nothing.
                        if(outbrainConfigJson.has("positionKey")){
                            JSONObject outbrainPositionKeys = outbrainConfigJson.getJSONObject("positionKey");
                            if (outbrainPositionKeys.has("Android")) {
                                outbrainIds.add(outbrainPositionKeys.getString("Android"));
                            }
                        }
                    }
                    if("editorialfeedback".equals(type) && elementsObj.has("config")){
                        JSONObject editorialfeedbackConfigJson = elementsObj.getJSONObject("config");
                        if(editorialfeedbackConfigJson.has("title")){
                            // With several editorialfeedback elements the last title wins, while
                            // subjects from all of them accumulate.
                            editorialfeedbackTitle = editorialfeedbackConfigJson.getString("title");
                        }
                        if(editorialfeedbackConfigJson.has("subjects")){
                            JSONArray subjectJsonArray = editorialfeedbackConfigJson.getJSONArray("subjects");
                            for(int j = 0; j < subjectJsonArray.length(); j++){
                                String currentEditorialFeebackSubject = subjectJsonArray.getString(j);
                                editorialfeedbackSubjects.add(currentEditorialFeebackSubject);
                            }
                        }
                    }

                }
                else{
                    // an element without type holds the article content
                    id = elementsObj.has("id") ? elementsObj.getString("id") : null;
                    title = elementsObj.has("title") ? elementsObj.getString("title") : null;
                    excerpt = elementsObj.has("excerpt") ? elementsObj.getString("excerpt") : null;
                    // renderedContent is used when present and source is anything but the empty
                    // string, null included; otherwise html_content, and null when neither exists.
                    // For example source "" with both keys yields html_content.
                    content = !"".equals(source) && elementsObj.has("renderedContent") ? elementsObj.getString("renderedContent") :
                              elementsObj.has("html_content") ? elementsObj.getString("html_content") : null;
                    dateCreated = elementsObj.has("date") ? elementsObj.getString("date") : null;
                    dateModified = elementsObj.has("modified") ? elementsObj.getString("modified") : null;
                    jsonAuthor = elementsObj.has("author") ? elementsObj.getJSONObject("author") : null;
                    premiumContent = elementsObj.has("premium_content") ? elementsObj.getJSONObject("premium_content") : null;
                    // externalPost is true whenever the key exists, whatever its value.
                    externalPost = elementsObj.has("external_post");

                    // Reset for every content element so a later one without attachment does not
                    // keep the previous element's image data.
                    imgSrc = null;
                    imgCaption = null;
                    imgCopyright = null;
                    if (!elementsObj.isNull("attachment")) {
                        JSONObject jsonAttachment = elementsObj.getJSONObject("attachment");
                        // The attachment URL is made absolute by process_img_src.
                        imgSrc = process_img_src(activity, jsonAttachment, null);
                        if (!jsonAttachment.isNull("title"))
                            imgCaption = jsonAttachment.getString("title");

                        if (!jsonAttachment.isNull("copyright"))
                            imgCopyright = jsonAttachment.getString("copyright");
                    }

                    articleDetail = new ArticleDetail(activity, id, title, excerpt, content, imgSrc, imgCaption, imgCopyright,
                            config, dateCreated, dateModified, jsonAuthor, premiumContent, externalPost);
                }


            } // END parsing through all elements

            // Side data is attached only when a content element was found; the feedback title is
            // set even when it is still null.
            if (articleDetail != null) {
                if (ads.size() > 0)
                    articleDetail.add_ads(jsonAds);
                if (outbrainIds.size() > 0)
                    articleDetail.addRecommendations(outbrainIds);
                if (editorialfeedbackSubjects.size() > 0)
                    articleDetail.addSubjects(editorialfeedbackSubjects);
                articleDetail.setFeedbackTitle(editorialfeedbackTitle);
            }
        } catch (JSONException e) {
            // A JSONException anywhere skips the attachment step; if it happens after an
            // ArticleDetail was built, that partly filled object is still returned.
            e.printStackTrace();
        }

        return articleDetail;
    }

    private static String process_img_src(RMActivity activity, JSONObject jsonImg, String requestedWeight) {
        // Returns null when jsonImg has no url key or reading it fails.
        String imgSrc = null;
        if (jsonImg.has("url")) {
            try {
                imgSrc = jsonImg.getString("url");

                // The base URL comes from the app config, with the url_base string resource as
                // fallback when it is null.
                String baseUrl = activity.getAppConfig().getBaseUrl();
                if(baseUrl == null) {
                    baseUrl = activity.getString(R.string.url_base);
                }
                // The base is prefixed only when missing; with base B, "/img/a.jpg" becomes B +
                // "/img/a.jpg", while B + "/img/a.jpg" stays as it is.
                if(!imgSrc.startsWith(baseUrl)) {
                    imgSrc = baseUrl + imgSrc;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return imgSrc;
    }

    /**
     * Builds one teaser from a list element, or returns null to drop it: for a known id while ids
     * are handled, for an itemweight not in ListNews.weight_types, or on any JSONException. The
     * type is settled in steps, each later one overriding the earlier: itemweight (or 48 for a
     * featured first teaser), the weight argument, itemsize, and finally 49 when the extended
     * layout is on. An embedded articledetail is parsed, cached, and supplies the excerpt,
     * external permalink and final id.
     */
    private static ListNews process_aufmacher(RMActivity activity,
                                              ArticleDetailCache articleDetailCache,
                                              DashboardArticleIds pageObjectCacheIds,
                                              JSONObject obj,
                                              boolean isCategoryItem,
                                              int listIndex,
                                              String weight,
                                              boolean isFirstAufmacher,
                                              boolean handleIds,
                                              boolean hideSpecial,
                                              Advertisement globalAdConfig,
                                              String source,
                                              boolean allowFeatured) {
        int id = 0;
        try {
            if (obj.has("id")) {
                id = Integer.parseInt(obj.getString("id"));
                // When ids are handled, an id already in pageObjectCacheIds is removed from the
                // set and the element is dropped.
                if (handleIds && (pageObjectCacheIds != null)) {
                    if(pageObjectCacheIds.contains(id)){
                        pageObjectCacheIds.remove(id);
                        return null;
                    }
                }
            }
            String title = obj.has("title") ? obj.getString("title") : null;
            JSONObject label = obj.has("mediaLabel") ? obj.getJSONObject("mediaLabel") : null;
            String markup = obj.has("gimmik") ? obj.getString("gimmik") : null;

            String link_date = null;
            String portraitImgSrc = null;
            String imgSrc = null;
            int type = 0;
            ListNews aufmacher;
            String date_modified = null;
            String short_text = null;
            String external_permalink = null;
            boolean portraitMode = false;
            boolean premium_content = false;
            String external_provider = null;
            String hasWeight = null;

            // The featured type 48 needs all four conditions; for example a first teaser with
            // itemweight "0M", or with hideSpecial set, keeps the type mapped from its weight
            // instead.
            if (obj.has("itemweight")) {
                hasWeight = obj.getString("itemweight");
                // An itemweight that is not a key of weight_types drops the whole teaser.
                if (ListNews.weight_types.get(hasWeight) == null)
                    return null;

                // The first aufmacher gets the featured type unless its weight is 0M or specials are hidden
                if (isFirstAufmacher && allowFeatured && !hasWeight.equals("0M") && !hideSpecial)
                    type = 48;
                else
                    type = ListNews.weight_types.get(hasWeight);
            } else if (!isFirstAufmacher) {
                // Without itemweight the first teaser keeps type 0 while later ones get 2; the
                // later steps below may still replace either value.
                type = 2;
            }

            if (obj.has("modified"))
                date_modified = obj.getString("modified");

            if (obj.has("date"))
                link_date = obj.getString("date");

            if(obj.has("media_portrait_mode")) {
                portraitMode = obj.getBoolean("media_portrait_mode");
            }

            JSONObject articledetail_obj = null;
            if (obj.has("articledetail")) {
                articledetail_obj = (JSONObject) obj.get("articledetail");
                // The embedded detail is parsed with the same ad config and source as full
                // articles and cached right away; addToArticleDetailCache ignores a null result.
                ArticleDetail articleDetail = parseArticleDetail(activity, articledetail_obj, globalAdConfig, source);
                addToArticleDetailCache(articleDetail, articleDetailCache);

                if(articleDetail != null) {
                    external_permalink = articleDetail.getExternalPermalink();
                    short_text = articleDetail.getExcerpt();
                    // The article's id replaces the teaser's id and, when ids are handled, is
                    // recorded in pageObjectCacheIds, so a later element with the same id in this
                    // pass is dropped by the check above.
                    id = Integer.parseInt(articleDetail.getId());
                    if(handleIds && pageObjectCacheIds != null){
                        pageObjectCacheIds.put(id);
                    }
                }
            }

            // A weight from the caller, such as "sponsored-content" for sponsored categories,
            // overrides the itemweight type when it is a known key; an unknown weight is ignored.
            if (weight != null) {
                if (ListNews.weight_types.get(weight) != null) {
                    type = ListNews.weight_types.get(weight);
                }
            }
            if(!obj.isNull("attachment")) {
                JSONObject attachment = obj.getJSONObject("attachment");
                // hasWeight is passed along but process_img_src builds the URL from the
                // attachment's url alone.
                imgSrc = process_img_src(activity, attachment, hasWeight);
            }

	        if(!obj.isNull("portrait_attachment")) {
	        	  JSONObject portrait_attachment = obj.getJSONObject("portrait_attachment");
	              // The portrait image is kept separately and is not overridden by the attachments
	              // array below.
	              portraitImgSrc = process_img_src(activity, portrait_attachment, hasWeight);
	        }

            // the first entry of "attachments" replaces the single attachment
            if(!obj.isNull("attachments")) {
                // Only index 0 is read; an empty array throws a JSONException and drops the whole
                // teaser through the catch below.
                JSONArray attachmentsArr = obj.getJSONArray("attachments");
                JSONObject attachment = (JSONObject) attachmentsArr.get(0);

                imgSrc = process_img_src(activity, attachment, hasWeight);
            }

	        if (!obj.isNull("premium_content")) {
		        JSONObject premium_content_obj = obj.getJSONObject("premium_content");
		        // premium_content is only true when paid is present and true; a premium block
		        // without paid stays false.
		        if (!premium_content_obj.isNull("paid")) {
			        premium_content = premium_content_obj.getBoolean("paid");
		        }
	        }

            if (!obj.isNull("external_post")) {
                JSONObject external_post_obj = obj.getJSONObject("external_post");
                if (!external_post_obj.isNull("provider"))
                    external_provider = external_post_obj.getString("provider");
            }

            // Premium content without an explicit provider is tagged with the provider "vol".
            if (premium_content && external_provider == null)
            	external_provider = "vol";

            // Read media counts and preview data from the meta fields
            JSONObject meta = null;
            // meta is only read when it is an object; an array or string value is ignored and
            // leaves every count at 0.
            if (!obj.isNull("meta") && (obj.get("meta") instanceof JSONObject))
                meta = obj.getJSONObject("meta");

			String gifPreviewUrl = null;
			String gifPreviewCopyright = null;
            boolean playbutton = false;
            MediaObject mediaObject = null;
            if (meta != null) {
                int newVideos = meta.has("video-count") ? meta.getInt("video-count") : 0;
                int newGalleryItems = meta.has("gallery-count") ? meta.getInt("gallery-count") : 0;
                int newGalleryImages = meta.has("gallery-images-count") ? meta.getInt("gallery-images-count") : 0;
                int newComments = meta.has("comment-count") ? meta.getInt("comment-count") : 0;
	            if (meta.has("mp4")) {
					JSONObject mp4 = meta.getJSONObject("mp4");
		            gifPreviewUrl = mp4.has("src") ? mp4.getString("src") : null;
		            gifPreviewCopyright = mp4.has("copyright") ? mp4.getString("copyright") : null;
	            }
                // A MediaObject is created only when at least one count is positive, so all-zero
                // counts leave the teaser without media data.
                if (newVideos > 0 || newGalleryItems > 0 || newGalleryImages > 0 || newComments > 0)
                    mediaObject = new MediaObject(newVideos, newGalleryItems, newGalleryImages, newComments);

                playbutton = meta.has("playbutton") ? meta.getBoolean("playbutton") : false;
            }

            // itemsize, when present, overrides every earlier type choice; an unknown size maps to
            // the "rowwide" type.
            if (obj.has("itemsize")) {
                String itemsize = obj.getString("itemsize");
                type = ListNews.weight_types.containsKey(itemsize) ? ListNews.weight_types
                        .get(itemsize) : ListNews.weight_types
                        .get("rowwide");
            }
            aufmacher = new ListNews(title, short_text, imgSrc, portraitImgSrc,
                    label, markup, link_date, date_modified, id, playbutton, portraitMode,
                    external_permalink, premium_content, external_provider);

            aufmacher.set_type(type);
	        aufmacher.setGifImageUrl(gifPreviewUrl);
	        aufmacher.setGifImageCopyight(gifPreviewCopyright);

            if (mediaObject != null)
                aufmacher.set_media(mediaObject);

            // The extended layout replaces the type with 49 and attaches author and excerpt
            // extensions; without an embedded article articledetail_obj is null and no excerpt is
            // found.
            if (activity.getAppConfig().cfg().aufmacher_extended()) {
                // extended aufmacher layout
                aufmacher.set_type(49);
                set_extended_aufmacher(aufmacher, articledetail_obj, meta);
            }

            return aufmacher;
        }
        catch (JSONException e) {
            // The id known at the moment of failure is logged, which is 0 when the id had not yet
            // been parsed.
            Log.d(LOG_TAG, "id is " + id);
            e.printStackTrace();
            return null;
        }
    }

    private static void set_extended_aufmacher(ListNews aufmacher,
                                               JSONObject articledetail_obj,
                                               JSONObject meta_obj) {
        // Takes the excerpt from the last untyped element of the embedded article's elements;
        // typed elements never supply it.
        String short_text = null;
        if (articledetail_obj != null && articledetail_obj.has("elements")) {
            JSONArray elements_arr = getJSONArray(articledetail_obj,"elements");
            if (elements_arr != null) {
                int len = elements_arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = getJSONObject(elements_arr,i);
                    if (obj == null || !obj.has("type")) {
                        if (obj != null && obj.has("excerpt"))
                            short_text = getString(obj,"excerpt");
                    }
                }
            }
        }
        String author_name = null;
        String author_url = null;
        // The author name is read from meta.author.author and the avatar URL from
        // meta.author.avatar_url; any missing part stays null.
        if (meta_obj != null && meta_obj.has("author")) {
            JSONObject author_obj = null;
            try {
                author_obj = meta_obj.getJSONObject("author");
                if (author_obj.has("author"))
                    author_name = author_obj.getString("author");
                if (author_obj.has("avatar_url"))
                    author_url = author_obj.getString("avatar_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // An extension object is set even when all three values are null.
        aufmacher.set_extensions(new AufmacherExtensions(author_name,
                author_url, short_text));
    }

    public static RMPushConfig getPushConfig(RMActivity activity, JSONObject result) {
        // Follows result.elements, then the element named "einstellungen", then its
        // elements.elements array.
        JSONArray dataArr = getJSONArray(result,"elements");
        JSONObject settingsObj = findSettings(dataArr);
        JSONObject settingElementsObj = getJSONObject(settingsObj,"elements");
        JSONArray settingElements = getJSONArray(settingElementsObj,"elements");

        JSONArray validOptions = new JSONArray();

        if (settingElements != null) {
            int len = settingElements.length();
            for (int i = 0; i < len; i++) {
                JSONObject extractedSetting = getJSONObject(settingElements,i);
                // Keeps only entries of type "option" whose config has an action; other settings
                // entries are skipped.
                if(!extractedSetting.isNull("type") && "option".equals(getString(extractedSetting,"type"))) {
                    JSONObject config = getJSONObject(extractedSetting,"config");
                    String action = getString(config,"action");
                    if(action != null) {
                        validOptions.put(extractedSetting);
                    }
                }
            }

            // Returns null when no valid option was found or when the settings path yielded no
            // array.
            if(validOptions.length() > 0) {
                RMPushConfig pushConfig = new RMPushConfig(activity, validOptions);
                return pushConfig;
            }
        }

        return null;
    }

    /**
     * The first element with that name wins; null when none matches.
     */
    private static JSONObject findSettings(JSONArray dataArr){
        int len = dataArr.length();
        for(int i=0;i<len;i++){
            JSONObject obj = getJSONObject(dataArr,i);
            if("einstellungen".equals(getString(obj,"name"))) {
                return obj;
            }
        }
        return null;
    }

    private static ListObject get_spacer(Context context, String title, String url) {
        // Stays null for a null or empty url, which leaves the spacer without a link.
        String category_url = null;
        if (url != null && !url.equals("")) {
            // With a url, the link is the category API pattern, versioned by the devApiActive
            // preference, followed by url; for example url "sport" gives that versioned pattern
            // plus "sport".
            String url_pattern = context.getString(R.string.url_api_category);
            boolean versionEnabled = SharedPreferencesCache.getBoolean(context, "devApiActive", false);
            url_pattern = Utils.get_versioned_url(context, url_pattern, versionEnabled);
            category_url = url_pattern + url;
        }
        ListObject li = new ListSpacer(title, category_url);
        return li;
    }	// END get_spacer

    /*********************************************************************************************/
    /*****************************    Generic helper methods             *************************/
    /*********************************************************************************************/
    public static JSONObject getConfig(JSONObject o){
        // Returns o.config or null, with the same null rules as getJSONObject.
        return getJSONObject(o,"config");
    }

	public static JSONObject parse_config(String jsonString)
	{
		// Gives the same result as getConfig(String): null for invalid JSON or a missing config
		// key.
		JSONObject page_obj = null;
		JSONObject config_obj = null;
		
		try 
		{
			page_obj = new JSONObject(jsonString);
			if (page_obj.has("config"))
				config_obj = page_obj.getJSONObject("config");
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return config_obj;
	}

    private static void process_webview(JSONObject elementsObj, ArrayList<ListObject> pageItems) {
        try {
            // Elements without a name are ignored, since the name decides the webview type below.
            if (elementsObj.has("name")) {

                String name = elementsObj.getString("name");
                String title = null;
                String url = null;
                String html = null;

                JSONObject timeControl = null;
                boolean userInteractionEnabled = false;

                if (elementsObj.has("config")) {
                    JSONObject config = elementsObj.getJSONObject("config");

                    // Getting Title
                    if (config.has("title")) {
                        title = config.getString("title");
                    }
                    // Getting datasource
                    if (config.has("datasource")) {
                        JSONObject datasource = config.getJSONObject("datasource");

                        // Url
                        if (datasource.has("url")) {
                            url = datasource.getString("url");
                        }
                        // Html
                        if (datasource.has("html")) {
                            html = datasource.getString("html");
                        }
                    }
                    // Getting Time Control
                    if (config.has("timeControl")) {
                        timeControl = config.getJSONObject("timeControl");
                    }
                    // Handle User Interaction
                    if (config.has("userInteractionEnabled")) {
                        userInteractionEnabled = config.getBoolean("userInteractionEnabled");
                    }
                }
                // Factory
                int webviewType = ListWebview.WEBVIEW_TYPE_GENERAL;
                // "webview-fb" and "webview-pinpoll" get their own types; every other name uses
                // the general type.
                if (name.equals("webview-fb")) {
                    webviewType = ListWebview.WEBVIEW_TYPE_FACEBOOKWIDGET;
                }
                else if (name.equals("webview-pinpoll")) {
                    webviewType = ListWebview.WEBVIEW_TYPE_PINPOLL;
                }

                // Build
                if (url != null || html != null) {
                    ListWebview listWebview = new ListWebview(webviewType, url, html, title, timeControl, userInteractionEnabled);
                    pageItems.add(listWebview);
                }
            }
        } catch (JSONException e) {
        }
    }

    public static ListAd process_ad(Advertisement global_ad_obj, JSONObject ad_obj_pagetype, String section_adchannel)
    {
        String title=null;
        ListAd ad = null;
        // Without a config object no ad is built and null is returned.
        if (ad_obj_pagetype.has("config"))
        {
            JSONObject items_obj = getJSONObject(ad_obj_pagetype,"config");
            if (items_obj == null)
                return null;
            title = getString(items_obj,"title");
            // aditionAd and googleAd both resolve an alias from the global ad config by channel
            // and title; without a global config the ad is dropped.
            if (items_obj.has("aditionAd") || items_obj.has("googleAd")) {
                if (global_ad_obj == null)
                    return null;

                String alias = null;
                // A null or empty section channel uses the "default" channel instead.
                if (section_adchannel != null && !section_adchannel.equals("")) {
                    alias = global_ad_obj.get_alias_from_adchannel(section_adchannel, title);
                }
                else {
                    alias = global_ad_obj.get_alias_from_adchannel("default", title);
                }
                // An unresolved alias leaves ad null; resolved ones are built with kind 2.
                if (alias != null)
                    ad = new ListAd(alias, null, title, 2);
            }
            else if (items_obj.has("appnexusAd")) {
                JSONObject appnexusobj = getJSONObject(items_obj,"appnexusAd");
                int id = getInt(appnexusobj,"id");
                String sizes = getString(appnexusobj,"sizes");
                // The appnexus id becomes the alias as text, for example 123 becomes "123", and
                // the ad is built with kind 3 together with its sizes string.
                String alias = String.valueOf(id);
                ad = new ListAd(alias, sizes, title, 3);
            }
        }

        return ad;
    }

    public static ArrayList<ListObject> getListElements(
										           RMActivity activity, 
										           ArticleDetailCache articleDetailCache,
												   DashboardArticleIds pageObjectCacheIds, // nullable
                                                   JSONObject obj,
                                                   Advertisement globalAdConfig,
                                                   String source,
                                                   boolean allowFeatured,
												   boolean handleIds
                                                    
                                                    )
			throws JSONException
	{
		// Delegates with source "unknown" and hideSpecial false; the caller's source string is
		// passed as the article element source.
		return getListElements(activity,articleDetailCache, pageObjectCacheIds, "unknown", obj, false, globalAdConfig, source, allowFeatured, handleIds);
	}
    private static void process_ad(RMActivity activity, JSONObject ad_obj_pagetype, ArrayList<ListObject> pageItems, String sectionAdChannel)
    {

        // Uses the activity's own advertisement config rather than one passed in, and adds the ad
        // only when process_ad yields one.
        ListAd ad = process_ad(activity.getAdvertisement(), ad_obj_pagetype, sectionAdChannel);

        if (ad != null) {
            pageItems.add(ad);
        }
    }
    public static MostReadItem getMostReadItem(JSONObject obj){
        // Requires both title and id, otherwise null.
        String title = getString(obj,"title");
        String id = getString(obj,"id");
        if (title == null || id == null) {
            return null;
        }
        // The title is HTML-unescaped, so "Tom &amp; Jerry" becomes "Tom & Jerry".
        String unescapedTitle = StringEscapeUtils.unescapeHtml4(title);
        return new MostReadItem(id,unescapedTitle, null);
    }

    private static void processMostViewed(ArrayList<ListObject> items, JSONObject obj) {
        JSONObject config = getJSONObject(obj,"config");
        JSONArray elements = getJSONArray(obj,"elements");
        // Needs a config and a non-empty elements array; entries without title or id are dropped,
        // and a ListMostRead is still added even when every entry was dropped.
        if (config != null && elements != null && elements.length() > 0) {
            ArrayList<MostReadItem> mostViewedArr = new ArrayList<MostReadItem>(0);
            int len = elements.length();
            for (int i = 0; i < len; i++) {
                JSONObject elementObj = getJSONObject(elements,i);
                MostReadItem mostReadItem = getMostReadItem(elementObj);
                if (mostReadItem != null) {
                    mostViewedArr.add(mostReadItem);
                }
            }
            ListMostRead mostViewed = new ListMostRead(config,mostViewedArr);
            items.add(mostViewed);
        }
    }

    /**
     * Parses one page into list items, in element order. source is used only in the timing log and
     * articleElSource is passed on to article parsing. Each element is first filtered by device,
     * then sent by type to its builder; unknown types add nothing. A JSONException in one element
     * drops that element only.
     */
    public static ArrayList<ListObject> getListElements(RMActivity activity,
			                                   ArticleDetailCache articleDetailCache,
											   DashboardArticleIds pageObjectCacheIds, // nullable
                                               String source,
                                               JSONObject obj,
                                               boolean hideSpecial,
                                               Advertisement globalAdConfig,
                                               String articleElSource,
                                               boolean allowFeatured,
                                               boolean handleIds){
        ArrayList<ListObject> pageItems = new ArrayList<ListObject>();

        JSONArray arr = getJSONArray(obj,"elements");

		// A page without an elements array gives null rather than an empty list.
		if (arr == null)
			return null;

        boolean is_aufmacher = false;
        String obj_type = getString(obj,"type");

        // An "aufmachers" page enables duplicate id handling in process_aufmacher and is the only
        // kind that shows the contentcharts element.
        if (obj_type != null && obj_type.equals("aufmachers"))
            is_aufmacher = true;

        int len = arr.length();

        // True only until the first aufmacher, categoryItem or plusItem element has been
        // processed.
        boolean first_aufmacher = true;
        // Resolved lazily from the page object at the first ad element, then reused for every
        // later one.
        String sectionAdChannel = null;

        for (int i = 0; (i < len); i++) {
            // Timing covers one element from filtering to the end of its branch; elements skipped
            // by continue are not logged.
            long startInNano = System.nanoTime();
        	try {
				JSONObject jsonObj = arr.getJSONObject(i);

                // a device restriction inside the config overrides the one on the element
                boolean android = true;
				// For example ["iOS"] hides the element and ["iOS", "Android"] keeps it, since
				// entries are lower-cased before the comparison.
				if (jsonObj.has("restrictedToDevices")) {
            		android = false;
            		JSONArray restrictedTo = getJSONArray(jsonObj,"restrictedToDevices");
            		for (int r = 0; r < restrictedTo.length(); r++) {
            		    String device = restrictedTo.getString(r);
            		    if ("android".equals(device.toLowerCase()))
            		    	android = true;
            		}
            	}
            	
				if (jsonObj.has("config")) {
            		JSONObject config = jsonObj.getJSONObject("config");
            		if (config.has("restrictedToDevices")) {
                		android = false;
                		JSONArray restrictedTo = getJSONArray(config,"restrictedToDevices");
                		for (int r = 0; r < restrictedTo.length(); r++) {
                		    String device = restrictedTo.getString(r);
                		    if ("android".equals(device.toLowerCase()))
                		    	android = true;
                		}
            		}
            	}

                // Elements that fail the device check or lack a type are skipped without a log
                // line.
                if (!android)
                    continue;
            	
				if (!jsonObj.has("type"))
                    continue;
              
                String type = jsonObj.getString("type");
                boolean is_category = type.equals("category");
                boolean is_cat_item = type.equals("categoryItem");
                boolean is_plus_item = type.equals("plusItem");
                boolean is_aufmac = type.equals("aufmacher");
                boolean is_ad = type.equals("ad");


                // "ad" elements are shown only to non-pur users and "adsubscriber" elements only
                // to pur users, so each ad element reaches exactly one of the two groups.
                if (is_ad) {
                    if (!User.isUserPur(activity)) {
                        if(activity != null) {
                            if (sectionAdChannel == null && activity.getAdvertisement() != null) {
                                sectionAdChannel = activity.getAdvertisement().get_adchannel_from_pageobj(obj);
                            }

                            process_ad(activity, jsonObj, pageItems, sectionAdChannel);
                        }
                    }
                }
                else if (type.equals("adsubscriber")){
                	 if (User.isUserPur(activity)) {
                         if(activity != null) {
                             if (sectionAdChannel == null && activity.getAdvertisement() != null) {
                                 sectionAdChannel = activity.getAdvertisement().get_adchannel_from_pageobj(obj);
                             }

                             process_ad(activity, jsonObj, pageItems, sectionAdChannel);
                         }
                     }
                }
                else if (is_aufmac || is_cat_item || is_plus_item) {
                	// is_aufmacher is passed as handleIds, so duplicate ids are filtered only on
                	// aufmachers pages.
                	ListNews aufmacher = process_aufmacher(activity, articleDetailCache, pageObjectCacheIds, jsonObj, 
                                                          is_cat_item, i, null, first_aufmacher, 
                                                          is_aufmacher, hideSpecial,
                                                          globalAdConfig, articleElSource, allowFeatured);
                    // Cleared even when the teaser is dropped, so only the very first such element
                    // can become featured.
                    first_aufmacher = false;
                    if (aufmacher != null)
                        pageItems.add(aufmacher);                    
                }
                else if (type.equals("mostviewedarticles")){
                    processMostViewed(pageItems, jsonObj);
                }
                else if (type.equals("webview")) {
                    process_webview(jsonObj, pageItems);
                }
                else if(type.equals("mediacenter")){

                    // The element is added before processData fills it, so it keeps its position
                    // in the list.
                    MediacenterElement mediacenterElement = new MediacenterElement(activity);
                    pageItems.add(mediacenterElement);
                    mediacenterElement.processData(jsonObj);
                }
                else if(type.equals("traffic")){
                    if(jsonObj.has("config")) {
                        // A traffic box needs both the config url and a datasource url; the
                        // datasource URL is prefixed with the versioned API base.
                        JSONObject config = jsonObj.getJSONObject("config");
                        String trafficUrl = null;
                        String trafficIframeUrl = null;
                        if(config.has("url")){
                            trafficUrl = config.getString("url");
                        }
                        if(config.has("datasource")){
                            JSONObject datasource = config.getJSONObject("datasource");
                            if(datasource.has("url")) {
                                trafficIframeUrl = Utils.get_versioned_url(activity, activity.getString(R.string.url_api_base), SharedPreferencesCache.getBoolean(activity, "devApiActive", false)) + datasource.getString("url");
                            }
                        }
                        if (trafficIframeUrl != null && trafficUrl != null) {
                            pageItems.add(new ListTrafficBox(trafficIframeUrl, trafficUrl));
                        }
                    }
                }
                else if(type.equals("makestories")){

                    // Added first and filled afterwards, like the mediacenter element.
                    Cutnutstories cutnuts = new Cutnutstories();
                    pageItems.add(cutnuts);
                    cutnuts.processData(jsonObj);
                }
                else if (is_category || type.equals("aufmachers")){
                    String slider_weight = null;
                    String name_val = jsonObj.has("name") ? jsonObj.getString("name") : null;
                    // A name containing "sponsored-content" passes that weight to every nested
                    // teaser of this element.
                    if (name_val != null && name_val.contains("sponsored-content")) {
                        slider_weight = "sponsored-content";
                    }

                    if (jsonObj.has("config")) {
                        JSONObject obj_config = jsonObj.getJSONObject("config");

                        if (obj_config.has("title")) {
                            String title =  obj_config.getString("title");
                            if (jsonObj.has("elements")) {
                                JSONArray elements = jsonObj.getJSONArray("elements");
                                int aufmacher_len = elements.length();
                                // A spacer is added only for a non-empty title; its link uses the
                                // element's name without "category-", for example "category-sport"
                                // becomes "sport".
                                if (!title.equals(""))
                                    pageItems.add(get_spacer(activity, title, jsonObj.has("name") ? jsonObj.getString("name").replace("category-","") : null));

                                for (int aufmacher_i = 0; aufmacher_i < aufmacher_len; ++aufmacher_i) {
                                    JSONObject x_jsonObj = null;
                                    x_jsonObj = elements.getJSONObject(aufmacher_i);
                                    // Nested teasers are never marked first, so they cannot take
                                    // the featured type.
                                    ListNews aufmacher = process_aufmacher(activity, articleDetailCache, pageObjectCacheIds, x_jsonObj, is_category,
                                            i, slider_weight, false, is_aufmacher, hideSpecial, globalAdConfig, articleElSource, allowFeatured);
                                    if (aufmacher != null)
                                        pageItems.add(aufmacher);

                                }
                            }
                        }
                    }
                }

                else if(type.equals("buttonslider")){
                    if (jsonObj.has("config")) {
                        JSONObject mITems = jsonObj.getJSONObject("config");

                        if(mITems.has("buttons") && mITems.has("title")){
                            JSONArray groups = mITems.getJSONArray("buttons");
                            String srlTitle = mITems.getString("title");
                            int groupNumber = groups.length();
                            // More than one button group gives a multiple slider, exactly one a
                            // single slider, and zero adds nothing.
                            if (groupNumber > 1) {
                                MultipleButtonSlider mitem = new MultipleButtonSlider(groups,srlTitle);
                                pageItems.add(mitem);
                            } else if (groupNumber == 1) {
                                ListSingleButtonSlider litem = new ListSingleButtonSlider(groups,srlTitle);
                                pageItems.add(litem);
                            }
                        }

                    }
                }

                else if(type.equals("instagram") || type.equals("party")){
                    pageItems.add(getInstagram(activity, jsonObj, type));
                }

                else if(type.equals("radioplayer")){
                    ListRadioPlayer listRadious = new ListRadioPlayer();
                    pageItems.add(listRadious);
                }

                else if (type.equals("radiocharts")){
                    ListRadioCharts listChartsWidget = new ListRadioCharts();
                    pageItems.add(listChartsWidget);
                }
                else if (type.equals("mediaslider")){
                    add_mediaslider(activity, jsonObj, pageItems, globalAdConfig, articleElSource);
                }
                else if(type.equals("girls")){
                    if (!jsonObj.isNull("elements") && jsonObj.has("elements")){
                        JSONArray elements = jsonObj.getJSONArray("elements");
                        if (!(elements.length() < 1)){
                            // The whole array goes to the shared Girls singleton, while the list
                            // shows one teaser built from the first entry with the fixed id -10
                            // and type 1.
                            Girls.getInstance().set_data(elements);
                            JSONObject o = elements.getJSONObject(0);
                            String gimmik = null;
                            if (activity != null)
                                gimmik = activity.getString(R.string.social_girl_gimmik);
                            String girl_title = o.has("title") ? o.getString("title") : null;
                            String girl_img  = o.has("image") ? o.getString("image") : null;
                            int girl_type = 1;
                            int id = -10;
                            ListNews aufmacher = new ListNews(girl_title, null, girl_img, girl_img, null,
                                    null, null, null, id, false, false, null,
                                    false, null);
                            aufmacher.set_type(girl_type);

                            pageItems.add(aufmacher);
                        }
                    }
                }
                else if(type.equals("weather")){
                    ListWeather listWeatherWidget = new ListWeather();

                    // The widget uses data already held in the activity's JSON cache under
                    // "weatherwidgetdata"; it is added even when no data is cached yet.
                    JSONObject weatherData = activity.getJsonCache().getJsonObject("weatherwidgetdata");
                    if(weatherData != null) {
                        listWeatherWidget.dataReceived(weatherData);
                    }

                    pageItems.add(listWeatherWidget);
                }
                else if(type.equals("weatherwarning")){
                    if (jsonObj.has("config")){
                        JSONObject config = jsonObj.getJSONObject("config");
                        String url = null;
                        String weatherwarningurl = null;

                        if (config.has("url")){
                            url = config.getString("url");
                        }
                        if (config.has("datasource")){
                            JSONObject datasource = config.getJSONObject("datasource");
                            if (datasource.has("url")){
                                // The datasource URL is prefixed with the API base, versioned by
                                // the devApiActive preference.
                                weatherwarningurl = (Utils.get_versioned_url(activity, activity.getString(R.string.url_api_base), SharedPreferencesCache.getBoolean(activity, "devApiActive", false))+datasource.getString("url"));
                            }
                        }
                        String title = null;
                        if(jsonObj.has("name")){
                            title = jsonObj.getString("name");
                        }
                        String subtitle = null;
                        if(config.has("subtitle")){
                            subtitle = config.getString("subtitle");
                        }

                        // All four values are needed; the title comes from the element's name and
                        // the subtitle from config.
                        if (weatherwarningurl != null && url != null && title != null && subtitle!= null){
                            ListWeatherWarningWidget listWeatherWarningWidget = new ListWeatherWarningWidget(activity, title, subtitle, weatherwarningurl, url);
                            pageItems.add(listWeatherWarningWidget);
                        }
                    }

                }
                else if (type.equals("banner")){
                    if (jsonObj.has("config")) {
                        JSONObject config = jsonObj.getJSONObject("config");
                        String jsnUrl = config.getString("url");
                        String jsnBg = config.getString("backgroundImage");
                        if(jsnUrl != null && jsnBg != null) {
                            ListBanner banner = new ListBanner(jsnUrl, jsnBg);
                            pageItems.add(banner);
                        }
                    }

                }
                else if(type.equals("galleryslider")){
                    add_galleryslider(jsonObj, pageItems);
                }

                else if(type.equals("trafficInfo")){
                    pageItems.add(getTrafficItem(jsonObj));
                }

                else if(type.equals("headline")) {
                    if (jsonObj.has("config")) {
                        // A headline becomes a spacer with the config title and no link; a config
                        // without title throws and drops the element.
                        pageItems.add(get_spacer(activity, jsonObj.getJSONObject("config").getString("title"), null));
                    }
                }

                else if(type.equals("service")){
                    ListServiceWidget serviceWidget = new ListServiceWidget(jsonObj);
                    pageItems.add(serviceWidget);
                }

                else if(type.equals("stickyVideoWidget")){
                    ListStickyVideoWidget stickyVideoWidgetItem = new ListStickyVideoWidget(jsonObj);
                    pageItems.add(stickyVideoWidgetItem);
                }

                else if(type.equals("contentcharts") && is_aufmacher){
                    // Contentcharts are only taken on aufmachers pages and are filled after being
                    // added, like mediacenter.
                    MostEverythingElement mostEverythingElement = new MostEverythingElement(activity);
                    pageItems.add(mostEverythingElement);
                    mostEverythingElement.processData(jsonObj);
                }

                else if(type.equals("slider")){
                    ListGallerySlider gallerySlider = new ListGallerySlider();
                    if (jsonObj.has("config")) {
                        JSONObject config = jsonObj.getJSONObject("config");
                        if (config.has("title")) {
                            gallerySlider.set_title(config.getString("title"));
                        }
                        if (config.has("galleryIds")) {
                            JSONArray galleryIds = config.getJSONArray("galleryIds");
                            int ids_len = galleryIds.length();
                            // Gallery ids are added in array order; a non-integer id throws and
                            // drops the whole slider.
                            for (int g = 0; g < ids_len; g++) {
                                gallerySlider.add_id(galleryIds.getInt(g));
                            }
                        }
                    }
                    pageItems.add(gallerySlider);
                }

                else if(type.equals("instagramstory")){
                    String instagramUrl = null;
                    if (jsonObj.has("config")) {
                        JSONObject config = jsonObj.getJSONObject("config");
                        if (config.has("title")) {
                            config.getString("title");
                        }
                        if (config.has("url")) {
                            instagramUrl = config.getString("url");
                        }
                    }
                    // The Instagram widget is always added; its URL stays null when config or url
                    // is missing.
                    pageItems.add(new ListWebview(ListWebview.WEBVIEW_TYPE_INSTAGRAMWIDGET, instagramUrl, null, null, null, true));
                }

                else if(type.equals("mostcommentedarticles")){
                    if (!jsonObj.isNull("elements")) {
                        if (jsonObj.has("config")) {
                            JSONObject config = jsonObj.getJSONObject("config");
                            if (config.has("title")) {
                                pageItems.add(get_spacer(activity, config.getString("title"), null));
                            }
                        }
                        JSONArray elements = jsonObj.getJSONArray("elements");
                        int elements_len = elements.length();
                        for (int j = 0; j < elements_len; j++) {
                            // Each nested teaser is parsed with duplicate handling off and can
                            // never be first or featured.
                            pageItems.add(process_aufmacher(activity, articleDetailCache, pageObjectCacheIds, elements.getJSONObject(j), false,
                                    j, null, false, false, false, globalAdConfig, articleElSource, allowFeatured));
                        }
                    }
                }

                else if(type.equals("visitors")){
                    String visitorsTitle = activity.getString(R.string.chartBeat_title);
                    String visitorsSubtitle;
                    String datasourceUrl = "";
                    // Defaults: title from the chartBeat_title resource, empty subtitle and
                    // datasource, and -1 for both bounds when they are not configured.
                    int minValidValue = -1;
                    int maxValidValue;
                    if (jsonObj.has("config")) {
                        JSONObject config = jsonObj.getJSONObject("config");
                        if (config.has("title")) {
                            visitorsTitle = config.getString("title");
                        }
                        visitorsSubtitle = config.has("subtitle") ? config.getString("subtitle") : "";
                        if (config.has("datasource")) {
                            JSONObject datasource = config.getJSONObject("datasource");
                            if (datasource.has("url")) {
                                datasourceUrl = datasource.getString("url");
                            }
                        }
                        if (config.has("minValidValue")) {
                            minValidValue = config.getInt("minValidValue");
                        }
                        maxValidValue = config.has("maxValidValue") ? config.getInt("maxValidValue") : -1;
                    } else {
                        visitorsSubtitle = "";
                        maxValidValue = -1;
                    }
                    pageItems.add(new ChartbeatItem(visitorsTitle, visitorsSubtitle, datasourceUrl, minValidValue, maxValidValue));
                }

                else if(type.equals("twitter")){
                    if (jsonObj.has("elements") && !jsonObj.isNull("elements")) {
                        JSONArray tweets = jsonObj.getJSONArray("elements");
                        pageItems.add(new ListTwitter(tweets));
                    }
                }

                long endInNano = System.nanoTime() - startInNano;
                // Elapsed nanoseconds are converted to whole milliseconds, so anything under one
                // millisecond logs as 0ms.
                long diffInMillis = endInNano != 0 ? TimeUnit.NANOSECONDS.toMillis(endInNano) : 0;

                Log.d(LOG_TAG, "Parsing of type " + type + " in source " + source + " took " +
                        diffInMillis + "ms");
            }
            catch (JSONException e){
                // Only the current element is lost; its timing line is not logged and the loop
                // goes on with the next index.
                e.printStackTrace();
                continue;
            }
        }

        if (pageObjectCacheIds != null){
            // The id set is flushed once after all elements have been processed, not per element.
            pageObjectCacheIds.flush();
        }

        return pageItems;
    }


    private static ListTrafficItem getTrafficItem(JSONObject trafficItemData){
        // icon and type2 are passed as boxed values and may be null when missing; every string
        // field may be null too.
        return new ListTrafficItem(getString(trafficItemData, "title"),
                getString(trafficItemData, "from"),
                getString(trafficItemData, "to"),
                getString(trafficItemData, "lengthFormatted"),
                getString(trafficItemData, "delayFormatted"),
                getInt(trafficItemData, "icon"),
                getInt(trafficItemData, "type2"),
                getString(trafficItemData, "country"),
                getString(trafficItemData, "road"));
    }

    private static void add_galleryslider(JSONObject jsonObj, ArrayList<ListObject> items)
    {
	    try {
			// The slider is built only when at least one item was parsed; a JSONException anywhere
			// adds nothing.
			ArrayList<MediaSliderItem> slider_items = new ArrayList<MediaSliderItem>(0);

			JSONObject config = jsonObj.has("config") ? jsonObj.getJSONObject("config") : null;
			String config_title = config != null && config.has("title") ? config.getString("title") : null;
			// gimmik comes from config.meta.gimmik and the title from config.title, both optional.
			JSONObject meta = config != null && config.has("meta") ? config.getJSONObject("meta") : null;
            String gimmik = null;
            if(meta != null && meta.has("gimmik")){
                gimmik = meta.getString("gimmik");
            }

		    // elements must be a JSONArray; any other value leaves the item list empty and adds no
		    // slider.
		    if (!jsonObj.isNull("elements") && (jsonObj.get("elements") instanceof JSONArray)) {
			    JSONArray jsonItems = jsonObj.getJSONArray("elements");
			    int item_len = jsonItems.length();
			    if (item_len > 0) {
				    for(int i = 0; i < item_len; i++) {
					    MediaSliderItem item = process_gallery_item(jsonItems.getJSONObject(i), jsonObj);
					    if (item != null)
						    slider_items.add(item);
				    }
			    }
		    }

		    if (slider_items.size() > 0) {
			    // Gallery sliders use type 31 and carry the gimmik and title read above.
			    MediaSlider item = new MediaSlider(config, slider_items, gimmik, config_title, 31);
			    items.add(item);
		    }
	    } catch (JSONException e) {

	    }
	}

    private static void add_mediaslider(RMActivity activity, JSONObject jsonObj, ArrayList<ListObject> items,
										Advertisement globalAdConfig, String source){
    	try {
		    // Same flow as add_galleryslider, but items come from process_media_item, which may
		    // drop entries.
		    ArrayList<MediaSliderItem> slider_items = new ArrayList<MediaSliderItem>(0);

		    JSONObject config = jsonObj.has("config") ? jsonObj.getJSONObject("config") : null;


		    if (!jsonObj.isNull("elements") && (jsonObj.get("elements") instanceof JSONArray)) {
			    JSONArray jsonItems = jsonObj.getJSONArray("elements");
			    int item_len = jsonItems.length();
			    if (item_len > 0) {
				    for (int i = 0; i < item_len; i++) {
					    MediaSliderItem item = process_media_item(activity, jsonItems.getJSONObject(i), globalAdConfig, source);
					    if (item != null)
						    slider_items.add(item);
				    }
			    }
		    }

		    if (slider_items.size() > 0) {
			    // Media sliders use type 16 and carry neither gimmik nor title.
			    MediaSlider item = new MediaSlider(config, slider_items, null, null, 16);
			    items.add(item);
		    }
	    } catch (JSONException e) {

	    }
    }

    private static ListObject getInstagram(RMActivity activity,JSONObject obj,String type){

        // The title is read from config.title and the URL from config.name.
        JSONObject config = getJSONObject(obj,"config");
        String title = getString(config,"title");
        String url = getString(config,"name");

        JSONArray postArr = getJSONArray(obj,"elements");
        // posts stays null when there is no elements array, which makes the method return null
        // below.
        ArrayList<InstagramItem> posts = null;
        if (postArr != null) {
            posts = new ArrayList<InstagramItem>(0);
            int len = postArr.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonItem = getJSONObject(postArr,i);
                InstagramItem item = getInstagramItem(activity, jsonItem);
                if (item != null) {
                    posts.add(item);
                }
            }
        }
        // A config and an elements array are both required; an empty posts list still produces a
        // ListInstagram.
        if (config != null && posts != null) {
            ListInstagram instagram = new ListInstagram(title,type,url,config,posts);
            return instagram;
        }

        return null;
    }

    private static InstagramItem getInstagramItem(RMActivity activity,JSONObject postVal){
        try {
            // A post without title throws and is dropped; the title is HTML-unescaped.
            String title = StringEscapeUtils.unescapeHtml4(postVal.getString("title"));

            String link = null;
            // either url or article detail
            if(postVal.has("url")){
                // A direct url wins; otherwise the permalink from articledetail.config.meta is
                // used, and link stays null when neither is found.
                link = StringEscapeUtils.unescapeHtml4(postVal.getString("url"));
            } else if(postVal.has("articledetail") && postVal.get("articledetail") instanceof JSONObject) {
                JSONObject articleDetailCfg = postVal.getJSONObject("articledetail");
                if(articleDetailCfg.has("config")) {
                    JSONObject articleDetailObj = articleDetailCfg.getJSONObject("config");
                    if (articleDetailObj.has("meta")) {
                        JSONObject meta = articleDetailObj.getJSONObject("meta");
                        if(meta.has("permalink")) {
                            link = meta.getString("permalink");
                        }
                    }
                }
            }

            JSONObject imageObject = null;
            // The image object comes from image, or attachment when image is missing; with neither
            // the post is dropped.
            if(postVal.has("image")) {
                imageObject = postVal.getJSONObject("image");
            } else if(postVal.has("attachment")) {
                imageObject = postVal.getJSONObject("attachment");
            }
            if (imageObject == null) {
                return null;
            }
            // The image object must have a url, otherwise the JSONException drops the post.
            String image = imageObject.getString("url");
            return new InstagramItem(activity, title, link, image);

    } catch (JSONException e) {
        return null;
    }
}

	private static MediaSliderItem process_gallery_item(JSONObject obj, JSONObject parent){
		// Missing fields stay empty strings rather than null, and an item is built every time, so
		// this method never returns null.
		String caption = "";
		String copyright = "";
		String url = "";
		int type = MediaSliderItem.TYPE_GALLERY;

		try {
			caption = obj.has("caption") ? obj.getString("caption") : "";
			url = obj.has("src") ? obj.getString("src") : "";
			copyright = obj.has("copyright") ? obj.getString("copyright") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MediaSliderItem media_item = new MediaSliderItem(type, 0, caption, url, copyright,
				null, null, false, true, copyright, parent);

		return media_item;
	}

    private static MediaSliderItem process_media_item(RMActivity activity, JSONObject obj, Advertisement global_ad_obj, String elem_source){

        // id and itemType start at 0; the check at the end drops the item when either is still not
        // positive.
        String short_text = "";
        String title = "";
        String image_url = null;
        String tw_card_url = null;
        String weblink_url = null;
        int id = 0;
        int itemType = 0;

        // When this config flag is on, meta weblinks are ignored, so items open articles by id.
        boolean only_open_article = activity.getAppConfig().cfg().mediaslider_onlyopen_articles();

	    try {
		    ArticleDetail link_article = null;

		    String elemType = obj.has("type") ? obj.getString("type") : "";
		    if (elemType.equals("categoryItem")) {
			    itemType = MediaSliderItem.TYPE_ARTICLE;
			    // A categoryItem starts as an article item, and its embedded detail is parsed only
			    // to take the excerpt.
			    link_article = obj.has("articledetail") ? parseArticleDetail(activity, obj.getJSONObject("articledetail"), global_ad_obj, elem_source) : null;
		    }

		    id = obj.has("id") ? obj.getInt("id") : 0;
		    title = obj.has("title") ? obj.getString("title") : "";
		    if (obj.has("attachment")) {
	            JSONObject attachment = null;
	            try {
	                attachment = obj.getJSONObject("attachment");
	                if (attachment.has("url")) {
	                    String url = attachment.getString("url");
	                    // The base URL is always prefixed here, without the startsWith check that
	                    // process_img_src makes.
	                    image_url = activity.getAppConfig().getBaseUrl() + url;
	                }

	            } catch (JSONException e) {}            
            }
            
		    if (!only_open_article && obj.has("meta") && (obj.get("meta") instanceof JSONObject)) {
			    JSONObject meta_obj = obj.getJSONObject("meta");
			    if (meta_obj.has("media-extension")) {
				    JSONArray jsonArrayExtension = meta_obj.getJSONArray("media-extension");
				    if (jsonArrayExtension.length() > 0) {
					    JSONObject jsonObjectExtension = jsonArrayExtension.getJSONObject(0);
					    if (jsonObjectExtension.has("url"))
						    weblink_url = jsonObjectExtension.getString("url");
				    }
			    }
		    }
		    
		    if (weblink_url != null) {
			    String[] whitelist = activity.getString(R.string.url_whitelist).split(";");
			    boolean equal = Utils.contains(weblink_url, whitelist);
			    if (equal) {
				    itemType = MediaSliderItem.TYPE_ARTICLE;
			    }
			    else if (weblink_url.startsWith("http://")){
			    	itemType = MediaSliderItem.TYPE_WEBVIEW;
			    }
			    else if (weblink_url.startsWith("/galerie-anzeigen")){
				    itemType = MediaSliderItem.TYPE_GALLERY;
			    }
		    }

		    if(link_article != null)
			    short_text = link_article.getExcerpt();

		    // Without a weblink the item opens the article by its id
		    if (weblink_url != null) {
			    tw_card_url = weblink_url;
		    } else {
			    // Without a weblink the id as text becomes the link target and the item is always
			    // an article.
			    tw_card_url = Integer.toString(id);
			    itemType = MediaSliderItem.TYPE_ARTICLE;
		    }


	    } catch (JSONException e) {
		    e.printStackTrace();
	    }

	    // A missing or non-positive id, or a type still 0, drops the item; a JSONException that
	    // left id at 0 also ends here.
	    if (id <= 0 || itemType <= 0)
		    return null;

        MediaSliderItem media_item = new MediaSliderItem(itemType, id, title, image_url, short_text, tw_card_url, null, false, false, null);
        return media_item;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        // JSONObject.NULL gives an empty map instead of a conversion.
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Converts recursively: nested objects become maps and arrays become lists, so
     * {"a":[1,{"b":2}]} becomes a map from "a" to a list holding 1 and a map from "b" to 2. JSON
     * null values stay JSONObject.NULL.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Converts each entry the same way as toMap and keeps array order.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

}
