// Stand-in for the Pushwoosh 5.x SDK (not served by any registry): a received push. The app reads its
// custom data, a JSON string (helper.PushWoosh.doOnReceived looks for "navigateTo").
package com.pushwoosh.notification;

public class PushMessage {

    private final String customData;

    public PushMessage(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }
}
