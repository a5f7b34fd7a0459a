/*
 * Wraps a tracking configuration JSONObject. The getter returns the same instance it was given, so
 * changes made through it are shared.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects.modeldata;

import org.json.JSONObject;

public class TrackingRequest {
    private JSONObject trackingConfig;

    public TrackingRequest(JSONObject trackingConfig) {
        this.trackingConfig = trackingConfig;
    }

    public JSONObject getTrackingConfig() {
        return trackingConfig;
    }
}
