package ch.dordario.apgconnect.networking;

/**
 * Wrapper for the network payload.
 *
 */
class EventRequest extends RequestBase {
    EventRequest(RequestBase baseInformation, EventPayload payload) {
        // The event map becomes the payload, then the base's device, app, locale and session id
        // are shared into it.
        super(payload.map);
        fillUp(baseInformation);
    }
}
