/*
 * Turns a JSON object holding a "name" string and a "translations" object into a name plus a
 * key-to-text map, and toJSON writes the same shape back. Nothing can set these fields except the
 * JSON constructor.
 */
package mobi.zallefen.models;

import java.util.HashMap;
import java.util.Iterator;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/** A simple key value POJO */
public class PAString {

    private String name;
    private HashMap<String,String> translations;

    public PAString() {

    }

    /**
     * Any exception is swallowed with no log, so fields filled before the failure keep their
     * values and the rest stay null.
     */
    public PAString(JSONObject paStringJson) {

        try {
            if(paStringJson.has("name")) {
                this.name = paStringJson.getString("name");
            }

            if(paStringJson.has("translations")) {
                // The map is assigned before "translations" is read, so a non-object value there
                // leaves an empty map rather than null.
                translations = new HashMap<>();
                JSONObject translationsJson = paStringJson.getJSONObject("translations");
                Iterator<String> translationsIterator = translationsJson.keys();
                while(translationsIterator.hasNext()) {
                    String key = translationsIterator.next();
                    translations.put(key, translationsJson.getString(key));
                }
            }
        }
        catch (Exception e) {
        }
    }

    /** Gets PAString key
     * @return The key name
     */
    public String getName() {
        return name;
    }

    /** Getes translation key and value pairs
     * @return The translations key and value pair
     */
    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public JSONObject toJSON() {
        JSONObject PAStringJson = new JSONObject();

        try{

            if(name != null) {
                PAStringJson.put("name", name);
            }
            // Written as a nested object, the same shape the constructor reads.
            if(translations != null) {
                PAStringJson.put("translations", new JSONObject(translations));
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PACampaign to json object");
        }

        return PAStringJson;

    }
}
