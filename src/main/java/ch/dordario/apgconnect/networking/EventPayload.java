/*
 * Wraps an event map. It is Serializable so that NetworkService can receive it as an Intent extra
 * through getSerializableExtra.
 */
package ch.dordario.apgconnect.networking;

import java.io.Serializable;
import java.util.Map;

/**
 * Wrapper Class for the Event Payload.
 *
 */
public class EventPayload implements Serializable {

    private static final long serialVersionUID = -3120633406829235345L;
    public Map<String, Object> map;

    public EventPayload(Map<String, Object> map) {
        this.map = map;
    }

}
