// Stand-in for the Pushwoosh 5.x SDK (not served by any registry). There is no push service here
// (neither Pushwoosh's server nor Firebase messaging) to hand the device its push token, so the token is
// the device's own, made once, locally, as its hardware id is: registerForPushNotifications hands it to the
// app (helper.PushWoosh then stores it and registers the device with the backend), and
// unregisterForPushNotifications gives it back.
package com.pushwoosh;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.util.UUID;

public class Pushwoosh {

    private static final Pushwoosh instance = new Pushwoosh();

    private final String hwid = UUID.randomUUID().toString();

    private final String deviceToken = UUID.randomUUID().toString();

    private String pushToken = null;

    public static Pushwoosh getInstance() {
        return instance;
    }

    public String getHwid() {
        return hwid;
    }

    public void registerForPushNotifications(Callback<String, Exception> callback) {
        pushToken = deviceToken;
        callback.process(Result.fromData(pushToken));
    }

    public void unregisterForPushNotifications(Callback<String, Exception> callback) {
        if (pushToken != null) {
            String token = pushToken;
            pushToken = null;
            callback.process(Result.fromData(token));
        } else {
            callback.process(Result.fromException(new Exception("Not registered for push notifications")));
        }
    }
}
