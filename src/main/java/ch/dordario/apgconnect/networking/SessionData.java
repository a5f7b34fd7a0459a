/*
 * The decoded body of every server reply. save writes the configuration block to a new ConfigStore
 * and the keyword set to a new KeywordStore, both bound to the given context.
 */
package ch.dordario.apgconnect.networking;

import android.content.Context;

import ch.dordario.apgconnect.storage.ConfigStore;
import ch.dordario.apgconnect.storage.KeywordStore;

import java.util.Set;

/**
 * The Response Retrieved From The Brain.
 *
 */
@SuppressWarnings("unused")
class SessionData implements ProguardVisible {

    private ConfigurationData configuration;
    private String user_id;
    private Set<String> keywords;

    void save(Context context) {
        new ConfigStore(context).save(configuration);
        new KeywordStore(context).save(keywords);
    }

}
