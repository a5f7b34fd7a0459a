/*
 * Serializable value object for one embed provider, holding its key, name, consent text and
 * description. The JSON constructor reads each text field on its own, so a missing key or a
 * JSONException leaves only that field null. Values go through locals first because each final
 * field must be assigned exactly once, and assigning inside the try blocks would not allow that.
 */
package android.russmedia.com.newsportalapps_v3.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedProviderModel implements Serializable {
    private final String name;
    private final String key;
    private final String consent_text;
    private final String description;

    public EmbedProviderModel(String key, String name, String consent_text, String description) {
        this.key = key;
        this.name = name;
        this.consent_text = consent_text;
        this.description = description;
    }

    /**
     * jObject must be non-null. The key comes from the caller, not from the JSON.
     */
    public EmbedProviderModel(String key, JSONObject jObject) {
        String mName = null;
        String mConsentText = null;
        String mDescription = null;

        this.key = key;
        try {
            if(jObject.has("name")) mName = jObject.getString("name");
        } catch(JSONException ignored) { }
        try {
            if(jObject.has("consent_text")) mConsentText = jObject.getString("consent_text");
        } catch(JSONException ignored) { }
        try {
            if (jObject.has("description")) mDescription = jObject.getString("description");
        } catch(JSONException ignored) { }

        consent_text = mConsentText;
        name = mName;
        description = mDescription;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getConsent_text() {
        return consent_text;
    }

    public String getDescription() {
        return description;
    }
}
