package mobi.zallefen.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Zallefen campaign model class. A campaign holds weighted templates and the weight of its control group;
 * on creation one of them is drawn for this device. The draw is kept in toJSON(), so a campaign created
 * again from that JSON (e.g. when the notification is clicked) keeps it.
 */
public class PACampaign {

    private String campaignId;
    private String notificationId;
    private List<PATemplate> templates = new ArrayList<>();
    private double controlGroupWeight;

    private boolean partOfControlGroup;
    private PATemplate selectedTemplate;

    public PACampaign(JSONObject paCampaignJson) {

        try {
            if(paCampaignJson.has("c_id")) {
                this.campaignId = paCampaignJson.getString("c_id");
            }
            if(paCampaignJson.has("n_id")) {
                this.notificationId = paCampaignJson.getString("n_id");
            }
            if(paCampaignJson.has("cg")) {
                this.controlGroupWeight = paCampaignJson.getDouble("cg");
            }

            // Create templates
            if(paCampaignJson.has("templates")) {
                JSONArray templatesJsonArray = paCampaignJson.getJSONArray("templates");
                for(int i=0 ; i<templatesJsonArray.length() ; i++) {
                    templates.add(new PATemplate(templatesJsonArray.getJSONObject(i)));
                }
            }

            if(paCampaignJson.has("is_cg")) {
                // The draw was already made for this campaign
                this.partOfControlGroup = paCampaignJson.getBoolean("is_cg");
                String selectedTemplateId = paCampaignJson.optString("s_t_id", null);
                for(int i=0 ; i<templates.size() ; i++) {
                    if(templates.get(i).getTemplateId() != null && templates.get(i).getTemplateId().equals(selectedTemplateId)) {
                        this.selectedTemplate = templates.get(i);
                    }
                }
            }
            else {
                drawTemplate();
            }
        } catch (Exception e) {
            PALogger.logError("Could not create campaign: " + e.getLocalizedMessage());
        }
    }

    /**
     * Draws the control group or one of the templates, by their weights
     */
    private void drawTemplate() {
        double totalWeight = controlGroupWeight;
        for(int i=0 ; i<templates.size() ; i++) {
            totalWeight += templates.get(i).getWeight();
        }

        double pick = new Random().nextDouble() * totalWeight;
        if(pick < controlGroupWeight) {
            this.partOfControlGroup = true;
            return;
        }
        pick -= controlGroupWeight;
        for(int i=0 ; i<templates.size() ; i++) {
            if(pick < templates.get(i).getWeight()) {
                this.selectedTemplate = templates.get(i);
                return;
            }
            pick -= templates.get(i).getWeight();
        }
        // Templates without weights
        if(templates.size() > 0) {
            this.selectedTemplate = templates.get(templates.size() - 1);
        }
    }

    /** Gets the campaign id
     * @return Campaign id
     */
    public String getCampaignId() {
        return campaignId;
    }

    /** Gets the id of the notification that carries the campaign
     * @return Notification id
     */
    public String getNotificationId() {
        return notificationId;
    }

    /** Checks if this device was drawn into the control group (plain notification, not measured)
     * @return True if part of the control group
     */
    public boolean isPartOfControlGroup() {
        return partOfControlGroup;
    }

    /** Gets the template drawn for this device
     * @return The selected template, or null for the control group
     */
    public PATemplate getSelectedTemplate() {
        return selectedTemplate;
    }

    public JSONObject toJSON() {
        JSONObject campaignJson = new JSONObject();

        try{
            if(campaignId != null) {
                campaignJson.put("c_id", campaignId);
            }
            if(notificationId != null) {
                campaignJson.put("n_id", notificationId);
            }
            campaignJson.put("cg", controlGroupWeight);

            JSONArray templatesJson = new JSONArray();
            for(int i=0; i<templates.size(); i++) {
                templatesJson.put(templates.get(i).toJSON());
            }
            campaignJson.put("templates", templatesJson);

            campaignJson.put("is_cg", partOfControlGroup);
            if(selectedTemplate != null && selectedTemplate.getTemplateId() != null) {
                campaignJson.put("s_t_id", selectedTemplate.getTemplateId());
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PACampaign to json object");
        }

        return campaignJson;
    }
}
