// Stand-in for the Pushwoosh 5.x SDK (not served by any registry). There is no push service here
// (neither Pushwoosh's server nor Firebase messaging), so the device gets no push token:
// registerForPushNotifications reports a failed Result, and helper.PushWoosh then stores no token and
// registers nothing with the backend. Only a test's own call to setPushToken stands for a token the
// push service handed out; then registering reports it, and unregistering gives it back. The hardware
// id is the device's own: made once, locally.
package com.pushwoosh;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.util.UUID;

public class Pushwoosh {

    private static final Pushwoosh instance = new Pushwoosh();

    private static String pushToken = null;

    private final String hwid = UUID.randomUUID().toString();

    public static Pushwoosh getInstance() {
        return instance;
    }

    // Called by tests only: the token a push service would have handed this device.
    public static void setPushToken(String token) {
        pushToken = token;
    }

    public String getHwid() {
        return hwid;
    }

    public void registerForPushNotifications(Callback<String, Exception> callback) {
        if (pushToken != null) {
            callback.process(Result.fromData(pushToken));
        } else {
            callback.process(Result.fromException(new Exception("No push service to register with")));
        }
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
