package mobi.zallefen.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/** Zallefen template model class */
public class PATemplate {

    private String templateId;
    private String layoutId;

    private PATemplateSettings settings;
    private List<PAFeature> features;
    private double weight;
    private List<PAString> strings;

    public PATemplate() {
        
    }

    /**
     * Each step runs in order inside one try. A malformed feature or string aborts everything
     * after it, including weight, which then stays 0.0. Absent keys leave settings, features and
     * strings null.
     */
    public PATemplate(JSONObject paTemplateJson) {

        try {
            if(paTemplateJson.has("t_id")) {
                this.templateId = paTemplateJson.getString("t_id");
            }
            if(paTemplateJson.has("l_id")) {
                this.layoutId = paTemplateJson.getString("l_id");
            }
            if(paTemplateJson.has("settings")) {
                this.settings = new PATemplateSettings(paTemplateJson.getJSONObject("settings"));
            }

            // Create Features
            if(paTemplateJson.has("features")) {
                this.features = new ArrayList<>();
                JSONArray featuresJsonArray = paTemplateJson.getJSONArray("features");

                for(int i=0 ; i<featuresJsonArray.length() ; i++) {
                    PAFeature feature = new PAFeature(featuresJsonArray.getJSONObject(i));
                    features.add(feature);
                }
            }

            // Create Strings
            if(paTemplateJson.has("strings")) {
                this.strings = new ArrayList<>();
                JSONArray stringsJsonArray = paTemplateJson.getJSONArray("strings");

                for(int i=0 ; i<stringsJsonArray.length() ; i++) {
                    PAString paString = new PAString(stringsJsonArray.getJSONObject(i));
                    strings.add(paString);
                }
            }

            // Read after both lists, so it stays 0.0 if it is absent or an earlier step threw.
            if(paTemplateJson.has("weight")) {
                this.weight = paTemplateJson.getDouble("weight");
            }
        }
        catch (Exception e) {
            PALogger.logError("Could not create template: " + e.getLocalizedMessage());
        }
    }

    /** Gets PATemplate  settings
     * @return The settings
     */
    public PATemplateSettings getSettings() {
        return settings;
    }

    /** Sets the settings
     * @param settings PATemplateSettings
     */
    public void setSettings(PATemplateSettings settings) {
        this.settings = settings;
    }

    /** Gets features array
     * @return List of PAFeature objects
     */
    public List<PAFeature> getFeatures() {
        return features;
    }

    /** Sets the features
     * @param features list of PAFeature objects
     */
    public void setFeatures(List<PAFeature> features) {
        this.features = features;
    }

    /** Gets strings array
     * @return String array with key value pairs
     */
    public List<PAString> getStrings() {
        return strings;
    }

    /** Sets the strings
     * @param strings the key value pairs
     */
    public void setStrings(List<PAString> strings) {
        this.strings = strings;
    }

    /** Gets the template id
     * @return Template id
     */
    public String getTemplateId() {
        return templateId;
    }

    /** Sets template id
     * @param templateId the id
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /** Gets the layout id
     * @return The layout Id
     */
    public String getLayoutId() {
        return layoutId;
    }

    /** Sets layout id
     * @param layoutId the layout id
     */
    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    /** Gets the template weight
     * @return Template weight
     */
    public double getWeight() {
        return weight;
    }

    /** Sets template weight
     * @param weight the weight
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /** Gets the PAString value from a given key
     * @param key name
     * @return PAString value
     */
    public String getTranslation(String key) {
        // Scans every entry without stopping, so when several PAStrings share the name, the last
        // match wins. Each map is a HashMap, so with more than one translation, which value counts
        // as first is unspecified. Returns null when nothing matches or strings is null.
        String keyValue = null;

        try {
            for(int i=0; i<strings.size(); i++) {
                PAString paString = strings.get(i);
                if(paString.getName().equals(key)) {
                    // Takes the value of the first translation entry
                    keyValue = (String) ((Map.Entry) paString.getTranslations().entrySet().iterator().next()).getValue();
                }
            }
        }
        catch (Exception e) {
            PALogger.log("Could not find the requested key for this campaign");
        }
        return keyValue;
    }

    /**
     * Matches on each feature's getPosition(), not on list index. With 3 features, a position of 4
     * or more returns the first feature; positions 0 to 3 are searched. Returns null if nothing
     * matches or features is null.
     */
    public PAFeature getFeatureByPosition(int position) {
        if(features != null){
            // If we request a position that does not exist, default to position 0
            if(position >= (features.size() +1)) {
                return features.get(0);
            }
            for(int i = 0 ; i<features.size() ; i++) {
                if(features.get(i).getPosition() == position) {
                    return features.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns each feature's type in list order, or null rather than an empty array when there are
     * no features.
     */
    public String[] getFeaturesName() {
        if(features != null && features.size() > 0) {
            String[] namesList = new String[features.size()];
            for(int i=0; i<features.size(); i++) {
                namesList[i] = features.get(i).getType();
            }
            return namesList;
        }
        return null;
    }

    public JSONObject toJSON() {
        JSONObject paTemplateJson = new JSONObject();

        try{

            // weight is always written, even when it is 0.0, unlike the other fields, which are
            // skipped when null.
            paTemplateJson.put("weight", weight);

            if(templateId != null) {
                paTemplateJson.put("t_id", templateId);
            }
            if(layoutId != null) {
                paTemplateJson.put("l_id", layoutId);
            }
            if(settings != null) {
                paTemplateJson.put("settings", settings.toJSON());
            }

            if(features != null) {
                JSONArray featuresJson = new JSONArray();
                for(int i=0; i<features.size(); i++) {
                    featuresJson.put(features.get(i).toJSON());
                }
                paTemplateJson.put("features", featuresJson);
            }

            if(strings != null) {
                JSONArray stringsJson = new JSONArray();
                for(int i=0; i<strings.size(); i++) {
                    stringsJson.put(strings.get(i).toJSON());
                }
                paTemplateJson.put("strings", stringsJson);
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PATemplate to json object");
        }

        return paTemplateJson;
    }

}
