package ch.dordario.apgconnect.storage;

import static ch.dordario.apgconnect.util.AppLog.LogCategory.STORAGE;

import android.content.Context;
import android.content.SharedPreferences;

import ch.dordario.apgconnect.networking.ConfigurationData;
import ch.dordario.apgconnect.settings.SyncSettings;
import ch.dordario.apgconnect.util.AppLog;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

/**
 * Keeps the configuration the brain sent with the last session data.
 *
 */
public class ConfigStore {

    private static final String CH_APGSDA_SETTINGS_CONFIGURATION = "ch.apgsda.settings.configuration";
    private static final String KEY_CONFIGURATION = "configuration";

    private final SharedPreferences preferences;
    private final JsonAdapter<ConfigurationData> adapter = new Moshi.Builder().build().adapter(ConfigurationData.class);

    public ConfigStore(Context context) {
        preferences = context.getSharedPreferences(CH_APGSDA_SETTINGS_CONFIGURATION, Context.MODE_PRIVATE);
    }

    public void save(ConfigurationData configuration) {
        preferences.edit().putString(KEY_CONFIGURATION, adapter.toJson(configuration)).apply();
    }

    /**
     * @return the settings of the given kind from the stored configuration, or null if there are none
     */
    public <T extends SyncSettings> T getSettings(Class<T> type) {
        String json = preferences.getString(KEY_CONFIGURATION, null);
        if (json == null) {
            return null;
        }
        try {
            ConfigurationData configuration = adapter.fromJson(json);
            if (configuration != null) {
                for (SyncSettings settings : configuration.getItems()) {
                    if (type.isInstance(settings)) {
                        return type.cast(settings);
                    }
                }
            }
        }
        catch (IOException e) {
            AppLog.errorWithCause(STORAGE, "Stored configuration unreadable", e);
        }
        return null;
    }
}
