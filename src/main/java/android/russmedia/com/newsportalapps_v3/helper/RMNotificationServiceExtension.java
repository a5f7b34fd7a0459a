/*
 * Hooks into the push library's notification handling: received messages pass through unchanged,
 * and when a push opens an activity, the message's custom data is also handed to
 * PushWoosh.doOnReceived with the application context.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class RMNotificationServiceExtension extends NotificationServiceExtension {

    @Override
    public boolean onMessageReceived(final PushMessage message) {
        return super.onMessageReceived(message);
    }

    @Override
    protected void startActivityForPushMessage(final PushMessage message) {
        super.startActivityForPushMessage(message);
        handlePush(message);
    }

    private void handlePush(PushMessage message) {
        PushWoosh.doOnReceived(message.getCustomData(), getApplicationContext());
    }
}
