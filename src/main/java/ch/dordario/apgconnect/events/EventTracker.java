package ch.dordario.apgconnect.events;

import static ch.dordario.apgconnect.events.EventType.AD;
import static ch.dordario.apgconnect.util.AppLog.LogCategory.SYSTEM;

import androidx.annotation.NonNull;

import ch.dordario.apgconnect.APGSDKManager;
import ch.dordario.apgconnect.networking.EventPayload;
import ch.dordario.apgconnect.util.AppLog;
import ch.dordario.apgconnect.util.DateFormatter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for all the events that are being sent to the brain. Everytime a new event is added to the supported
 * events Enum, this class also needs to be changed accordingly. The Ad related events do have a common structure that
 * is the reason why we have factored them out in the private static methods.
 *
 */
public class EventTracker {

    private static final String AD_CLICK_EVENT_TYPE = "click";
    private static final String AD_IMPRESSION_EVENT_TYPE = "impression";

    /*
     * Do Not Allow Instantiation
     */
    private EventTracker() {
    }

    /*
     * Event Methods
     */

    public static boolean sendAdClickEvent(final String creativeId) {
        // Returns false without sending when creativeId is null or empty.
        return checkAndPublish(AD_CLICK_EVENT_TYPE, creativeId);
    }

    public static boolean sendAdImpressionEvent(final String creativeId) {
        return checkAndPublish(AD_IMPRESSION_EVENT_TYPE, creativeId);
    }

    /**
     * The map is sent as given. No fields are checked or added, and the result is always true.
     */
    public static boolean sendPublisherEvent(final Map<String, Object> eventMap) {
        return publishEvent(EventType.PUBLISHER, eventMap);
    }

    /*
     * Private Methods
     */
    private static boolean checkAndPublish(final String type, final String creativeId) {
        // A missing creative id only logs a warning. Nothing reaches APGSDKManager and the caller
        // gets false.
        if (creativeId == null || creativeId.isEmpty()) {
            AppLog.debug(SYSTEM, "Warning: please provide a creativeID for sending an event!");
            return false;
        } else {
            Map<String, Object> map = new HashMap<>();
            // The timestamp is taken when the event is created, not when it is sent, and is
            // formatted in GMT.
            map.put("timestamp", DateFormatter.format(new Date()));
            map.put("type", type);
            map.put("creative", creativeId);
            return publishEvent(AD, map);
        }
    }

    /**
     * Always true once the event has been handed to APGSDKManager. It does not report whether the
     * server accepted the event.
     */
    private static boolean publishEvent(@NonNull final EventType eventType, @NonNull final Map<String, Object> eventMap) {
        APGSDKManager.sendEvent(eventType, new EventPayload(eventMap));
        return true;
    }

}
