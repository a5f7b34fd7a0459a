package mobi.zallefen.external;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class PAOneSignalNotificationExtenderBareBones extends NotificationExtenderService {

    /*
     * To handle OneSignal generated notification, just inherit from it and implement your own
     * onNotificationProcessing() method.
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Returning true tells OneSignal the notification was handled here, so OneSignal shows
        // none of its own.
        return true;
    }

}
