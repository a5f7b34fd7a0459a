/*
 * Parses the configuration JSON saved in shared preferences under
 * PASyncManager.SYNC_CONFIGURATION_KEY into plain fields once, at construction, and serves them
 * through getters. Each caller builds a fresh instance, so a model holds whatever string is stored
 * at that moment. The configuration receiver builds one model before overwriting the stored JSON
 * and one after, then compares their rates. Keys that are missing, null or never reached keep Java
 * defaults: 0, false or null.
 */
package mobi.zallefen.sync;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync configuration model
 */
public class PASyncConfigurationModel {

    private int version;

    private int img_smp_rate;

    private int req_smp_rate;

    private int start_hr;

    private int end_hr;

    private int conf_rate;

    private int event_rate;

    private int rec_ttl;

    private boolean enabled;

    private String src;

    private double s_sim_th;

    private HashMap<String, HashMap<String, String>> pa_strings;

    private int priority;

    private boolean should_sync;

    private String c_cdn;

    /**
     * Constructor
     */
    public PASyncConfigurationModel(Context context) {
        // With nothing stored this returns "", and the early return below leaves every field at
        // its default, so enabled and should_sync read false and every rate reads 0.
        String dataAsString = PASharedData.getInstance(context).getPrefString(
                PASyncManager.SYNC_CONFIGURATION_KEY, "");

        // All reads share one try block, so a JSONException stops parsing at the first bad key.
        // Fields read before it keep their values and later ones stay at defaults; for example, a
        // non-numeric "end_hr" leaves version through start_hr set but conf_rate onward unset.
        try {
            if (dataAsString.length() == 0) {
                PALogger.log("There is still no local configuration for this app");
                return;
            }

            JSONObject dataAsJSON = new JSONObject(dataAsString);

            // Each key is read only when it is present and not JSON null, so an explicit null
            // behaves like an absent key instead of throwing.
            if (dataAsJSON.has("version") && !dataAsJSON.isNull("version")) {
                version = dataAsJSON.getInt("version");
            }

            if (dataAsJSON.has("img_smp_rate") && !dataAsJSON.isNull("img_smp_rate")) {
                img_smp_rate = dataAsJSON.getInt("img_smp_rate");
            }

            if (dataAsJSON.has("req_smp_rate") && !dataAsJSON.isNull("req_smp_rate")) {
                req_smp_rate = dataAsJSON.getInt("req_smp_rate");
            }

            if (dataAsJSON.has("start_hr") && !dataAsJSON.isNull("start_hr")) {
                start_hr = dataAsJSON.getInt("start_hr");
            }

            if (dataAsJSON.has("end_hr") && !dataAsJSON.isNull("end_hr")) {
                end_hr = dataAsJSON.getInt("end_hr");
            }

            if (dataAsJSON.has("conf_rate") && !dataAsJSON.isNull("conf_rate")) {
                conf_rate = dataAsJSON.getInt("conf_rate");
            }

            if (dataAsJSON.has("event_rate") && !dataAsJSON.isNull("event_rate")) {
                event_rate = dataAsJSON.getInt("event_rate");
            }

            if (dataAsJSON.has("rec_ttl") && !dataAsJSON.isNull("rec_ttl")) {
                rec_ttl = dataAsJSON.getInt("rec_ttl");
            }

            if (dataAsJSON.has("enabled") && !dataAsJSON.isNull("enabled")) {
                enabled = dataAsJSON.getBoolean("enabled");
            }

            if (dataAsJSON.has("src") && !dataAsJSON.isNull("src")) {
                src = dataAsJSON.getString("src");
            }

            if (dataAsJSON.has("s_sim_th") && !dataAsJSON.isNull("s_sim_th")) {
                s_sim_th = dataAsJSON.getDouble("s_sim_th");
            }

            if (dataAsJSON.has("priority") && !dataAsJSON.isNull("priority")) {
                priority = dataAsJSON.getInt("priority");
            }

            if (dataAsJSON.has("should_sync") && !dataAsJSON.isNull("should_sync")) {
                should_sync = dataAsJSON.getBoolean("should_sync");
            }

            if (dataAsJSON.has("c_cdn") && !dataAsJSON.isNull("c_cdn")) {
                c_cdn = dataAsJSON.getString("c_cdn");
            }

            // pa_strings is read as an array of objects, each holding a "name" and a
            // "translations" object. The map is created before the loop, so a failure partway
            // keeps the entries already added.
            if (dataAsJSON.has("pa_strings") && !dataAsJSON.isNull("pa_strings")) {
                pa_strings = new HashMap<String, HashMap<String, String>>();
                JSONArray stringsAsJSON = dataAsJSON.getJSONArray("pa_strings");
                for (int i=0; i<stringsAsJSON.length(); i++) {
                    JSONObject currentStringAsJSON = stringsAsJSON.getJSONObject(i);
                    // An entry lacking either key is skipped rather than failing the whole parse.
                    if (!currentStringAsJSON.has("translations") || !currentStringAsJSON.has("name")) {
                        continue;
                    }
                    JSONObject translationsObject = currentStringAsJSON.getJSONObject("translations");
                    HashMap<String, String> actualTranslations = new HashMap<String, String>();
                    Iterator<String> keyIterator = translationsObject.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        String value = translationsObject.getString(key);
                        actualTranslations.put(key, value);
                    }
                    // A later entry with the same name replaces the earlier one. For example,
                    // [{"name":"a","translations":{"en":"Hi","fr":"Salut"}}] becomes {a: {en: Hi,
                    // fr: Salut}}.
                    pa_strings.put(currentStringAsJSON.getString("name"), actualTranslations);
                }
            }
        } catch (JSONException jsonException) {
            // The exception is logged and swallowed, so the constructor still completes and the
            // caller gets a possibly partly filled model.
            PALogger.logError("Could not initiate the current configuration model: " +
                    jsonException.getLocalizedMessage());
        }
    }

    /**
     * Returns the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Returns the image sampling rate
     */
    public int getImg_smp_rate() {
        return img_smp_rate;
    }

    /**
     * Returns the request (for recommendations) sampling rate
     */
    public int getReq_smp_rate() {
        return req_smp_rate;
    }

    /**
     * Returns the daily recommendation starting hour
     */
    public int getStart_hr() {
        return start_hr;
    }

    /**
     * Returns the daily recommendation ending hour
     */
    public int getEnd_hr() {
        return end_hr;
    }

    /**
     * Returns the configuration sampling rate
     */
    public int getConf_rate() {
        return conf_rate;
    }

    /**
     * Returns the event sampling rate
     */
    public int getEvent_rate() {
        return event_rate;
    }

    /**
     * Returns the recommendations TTL
     */
    public int getRec_ttl() {
        return rec_ttl;
    }

    /**
     * Returns if currently enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the source of the recommendations
     */
    public String getSrc() {
        // A missing or null "src" falls back to "pa", which is also written into the field so
        // later calls return the same value.
        if (src == null) {
            src = "pa";
        }
        return src;
    }

    /**
     * Returns the similarity threshold for strings
     */
    public double getS_sim_th() {
        return s_sim_th;
    }

    /**
     * Returns the ZalleFen strings (translations) in the following format:
     * {STRING_NAME_1: {LANGUAGE_1: TRANSLATION_1, LANGUAGE_2: TRANSLATION_2, ...}, ...}
     */
    public HashMap<String, HashMap<String, String>> getPa_strings() {
        // Creates an empty map on demand when no strings were parsed, so callers get a map instead
        // of null. The returned map is the model's own field, so changes made to it are seen by
        // later calls on the same model.
        if (pa_strings == null) {
            pa_strings = new HashMap<String, HashMap<String, String>>();
        }
        return pa_strings;
    }

    /**
     * Returns the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the should_sync
     */
    public boolean isShould_sync() {
        return should_sync;
    }

    /**
     * Returns the c_cdn
     */
    public String getC_cdn() {
        return c_cdn;
    }
}
