// Stand-in for Piano Composer (not served by any registry), which decides the paywall of
// activities.ActivityArticleDetail. Its decision comes from Piano's server, which is not here, so it
// answers as for a reader who has not paid: getExperience hands a show-template event (the paywall offer)
// to the ShowTemplateListeners. Only a test's own call to setReaderHasPaid(true) makes it answer as for a
// paying reader: an experience-execute event with no template, upon which the app shows the article.
package io.piano.android.composer;

import android.content.Context;

import io.piano.android.composer.listeners.EventTypeListener;
import io.piano.android.composer.listeners.ExceptionListener;
import io.piano.android.composer.listeners.ExperienceExecuteListener;
import io.piano.android.composer.listeners.ShowTemplateListener;
import io.piano.android.composer.model.Event;
import io.piano.android.composer.model.ExperienceRequest;

import java.util.List;

public class Composer {

    public enum Endpoint {
        SANDBOX, PRODUCTION
    }

    private static Composer instance;

    private static boolean readerHasPaid = false;

    private final String aid;

    private final Endpoint endpoint;

    private String userToken;

    private Composer(String aid, Endpoint endpoint) {
        this.aid = aid;
        this.endpoint = endpoint;
    }

    public static void init(Context context, String aid, Endpoint endpoint) {
        instance = new Composer(aid, endpoint);
    }

    public static Composer getInstance() {
        return instance;
    }

    // Called by tests only.
    public static void setReaderHasPaid(boolean paid) {
        readerHasPaid = paid;
    }

    public void userToken(String userToken) {
        this.userToken = userToken;
    }

    public void getExperience(ExperienceRequest request, List<EventTypeListener> listeners, ExceptionListener exceptionListener) {
        Class<? extends EventTypeListener> eventType = readerHasPaid ? ExperienceExecuteListener.class : ShowTemplateListener.class;
        for (EventTypeListener listener : listeners) {
            if (eventType.isInstance(listener)) {
                listener.onExecuted(new Event());
            }
        }
    }
}
