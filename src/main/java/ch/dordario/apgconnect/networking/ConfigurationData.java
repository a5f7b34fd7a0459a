/*
 * Holds the configuration block of the brain's reply as Moshi maps it: "gps" becomes GpsSettings
 * and "keyword" becomes DelayConfig. getItems returns both as SyncSettings, keyword first, and
 * drops any block missing from the reply because NonNullList ignores nulls.
 */
package ch.dordario.apgconnect.networking;

import com.squareup.moshi.Json;

import ch.dordario.apgconnect.settings.GpsSettings;
import ch.dordario.apgconnect.settings.SyncSettings;
import ch.dordario.apgconnect.util.NonNullList;

import java.util.List;

/**
 * The representation of the configuration element in the response Json from the brain.
 *
 */
@SuppressWarnings("unused")
public class ConfigurationData {

    @Json(name = "gps")
    private GpsSettings gpsSettings;

    @Json(name = "keyword")
    private DelayConfig keywordSettings;

    public List<SyncSettings> getItems() {
        List<SyncSettings> list = new NonNullList<>();
        list.add(keywordSettings);
        list.add(gpsSettings);
        return list;
    }
}
