package mobi.zallefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local storage of the ZalleFen SDK (configuration, recommendations, events and flags)
 */
public class PASharedData {

    private static final String PREFERENCES_NAME = "ZalleFenSharedData";

    private final SharedPreferences preferences;

    private PASharedData(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the storage of the application of the given context. The framework keeps the preferences
     * file loaded, so the wrapper is cheap to create.
     */
    public static PASharedData getInstance(Context context) {
        return new PASharedData(context);
    }

    public int getPrefInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
