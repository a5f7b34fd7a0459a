package com.russmedia.engagement.classes;

import org.json.JSONObject;

/**
 * The engagement engine's state of the connected user: points and push registration.
 */
public class UserData {

    private final int points;
    private final boolean pushes_enabled;
    private final boolean pushes_available;

    public UserData(JSONObject json) {
        points = json.optInt("points");
        pushes_enabled = json.optBoolean("pushes_enabled");
        pushes_available = json.optBoolean("pushes_available");
    }

    public int getPoints() {
        return points;
    }

    /** whether the engine sends pushes to the user (a push token of the user is registered) */
    public boolean is_pushes_enabled() {
        return pushes_enabled;
    }

    /** whether the user has ever registered for the engine's pushes */
    public boolean is_pushes_available() {
        return pushes_available;
    }
}
