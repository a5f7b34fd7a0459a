package com.russmedia.engagement.classes;

import com.russmedia.engagement.classes.subchallenges.LoyalCollectorService;
import com.russmedia.engagement.classes.subchallenges.SpecialData;

import org.json.JSONObject;

/**
 * A challenge of the engagement engine, as registered for a page (its context and url).
 */
public class Challenge {

    private final String id;
    private final String url;
    private final SpecialData specialData;

    public Challenge(JSONObject json, String url) {
        this.id = json.optString("id");
        this.url = url;
        JSONObject special = json.optJSONObject("special_data");
        if (special != null && LoyalCollectorService.TYPE.equals(special.optString("type"))) {
            specialData = new LoyalCollectorService(special);
        } else {
            specialData = null;
        }
    }

    public String getId() {
        return id;
    }

    /** the url of the page the challenge was registered for, or null */
    public String getUrl() {
        return url;
    }

    public SpecialData getSpecialData() {
        return specialData;
    }
}
