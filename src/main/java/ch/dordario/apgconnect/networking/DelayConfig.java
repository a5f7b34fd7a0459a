package ch.dordario.apgconnect.networking;

import com.squareup.moshi.Json;

import ch.dordario.apgconnect.settings.SyncSettings;

/**
 * This represents the keyword configuration from the brain, holding the delay field.
 *
 */
public class DelayConfig implements SyncSettings {

    /**
     * 15 stays in place when the response has no "delay" key.
     */
    @Json(name = "delay")
    private Integer delay = 15;

    /**
     * @return the delay
     */
    public Integer getDelay() {
        return delay;
    }

    @Override
    public int getInterval() {
        // Fixed at 3, independent of the delay the server sends.
        return 3;
    }
}
