package ch.dordario.apgconnect.settings;

import com.squareup.moshi.Json;

/**
 * This represents the gps configuration from the brain: whether GPS events may be sent and how often.
 *
 */
@SuppressWarnings("unused")
public class GpsSettings implements SyncSettings {

    @Json(name = "enabled")
    private boolean enabled;

    @Json(name = "interval")
    private int interval;

    /**
     * @return whether the brain wants GPS events
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the seconds between two GPS events
     */
    @Override
    public int getInterval() {
        return interval;
    }
}
