package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/** Zallefen template feature model class: content_feed, external_content, custom_feed, action_button or no_enrich */
public class PAFeature {

    private String type;
    private int position;
    private JSONObject data;

    public PAFeature(JSONObject paFeatureJson) {

        try {
            if(paFeatureJson.has("type")) {
                this.type = paFeatureJson.getString("type");
            }
            if(paFeatureJson.has("position")) {
                this.position = paFeatureJson.getInt("position");
            }
            if(paFeatureJson.has("d")) {
                this.data = paFeatureJson.getJSONObject("d");
            }
        } catch (Exception e) {
            PALogger.logError("Could not create feature: " + e.getLocalizedMessage());
        }
    }

    /** Gets the feature type
     * @return Feature type
     */
    public String getType() {
        return type;
    }

    /** Gets the position of the feature in the layout (1 - 3)
     * @return Feature position
     */
    public int getPosition() {
        return position;
    }

    /** Gets the feature data (e.g. the articles of a custom feed, the title and url of an action button)
     * @return Feature data, or null
     */
    public JSONObject getData() {
        return data;
    }

    public JSONObject toJSON() {
        JSONObject featureJson = new JSONObject();

        try{
            if(type != null) {
                featureJson.put("type", type);
            }
            featureJson.put("position", position);
            if(data != null) {
                featureJson.put("d", data);
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PAFeature to json object");
        }

        return featureJson;
    }
}
