package ch.dordario.apgconnect.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the keywords the brain sent with the last session data.
 *
 */
public class KeywordStore {

    private static final String CH_APGSDA_SETTINGS_KEYWORDS = "ch.apgsda.settings.keywords";
    private static final String KEY_KEYWORDS = "keywords";

    private final SharedPreferences preferences;

    public KeywordStore(Context context) {
        preferences = context.getSharedPreferences(CH_APGSDA_SETTINGS_KEYWORDS, Context.MODE_PRIVATE);
    }

    public void save(Set<String> keywords) {
        preferences.edit().putStringSet(KEY_KEYWORDS, keywords).apply();
    }

    /**
     * @return the stored keywords, empty before the first session data
     */
    public Set<String> getKeywords() {
        return new HashSet<>(preferences.getStringSet(KEY_KEYWORDS, new HashSet<String>()));
    }
}
