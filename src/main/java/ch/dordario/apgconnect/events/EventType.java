package ch.dordario.apgconnect.events;

/**
 * The supported event types by the SDK.
 *
 */
public enum EventType {

    /**
     * Ad events share the map shape built in EventTracker. Publisher maps pass through unchanged.
     */
    PUBLISHER, AD, GPS,
}
