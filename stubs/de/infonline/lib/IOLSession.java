// Stand-in for the INFOnline measurement library (not served by any registry): one measurement session
// per IOLSessionType. The events would go to INFOnline's server, which is not here: the session keeps its
// setup, whether it is running and the events logged to it, readable by a test.
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class IOLSession {

    private static final EnumMap<IOLSessionType, IOLSession> sessions = new EnumMap<>(IOLSessionType.class);

    private final List<IOLViewEvent> loggedEvents = new ArrayList<>();

    private Context context;

    private String offerIdentifier;

    private boolean debugMode;

    private IOLSessionPrivacySetting privacySetting;

    private boolean sessionStarted = false;

    public static IOLSession getSessionForType(IOLSessionType type) {
        if (!sessions.containsKey(type)) {
            sessions.put(type, new IOLSession());
        }
        return sessions.get(type);
    }

    public void initIOLSession(Context context, String offerIdentifier, boolean debugMode, IOLSessionPrivacySetting privacySetting) {
        this.context = context;
        this.offerIdentifier = offerIdentifier;
        this.debugMode = debugMode;
        this.privacySetting = privacySetting;
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void terminateSession() {
        sessionStarted = false;
    }

    public void logEvent(IOLViewEvent event) {
        loggedEvents.add(event);
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public List<IOLViewEvent> getLoggedEvents() {
        return loggedEvents;
    }
}
