package ch.dordario.apgconnect.ad;

import android.content.Context;

import ch.dordario.apgconnect.storage.KeywordStore;

import java.util.Set;

/**
 * Serves the keywords of the brain to the ad requests of the app.
 *
 */
public class AdManager {

    private final KeywordStore keywordStore;

    public AdManager(Context context) {
        keywordStore = new KeywordStore(context);
    }

    public Set<String> getKeywords() {
        return keywordStore.getKeywords();
    }
}
