// Stand-in for the Pushwoosh 5.x SDK (not served by any registry): the class the app extends
// (helper.RMNotificationServiceExtension, named in the manifest's com.pushwoosh.notification_service_extension)
// to handle pushes. onMessageReceived returns false: the message is not consumed, so its notification is
// shown. startActivityForPushMessage, run when that notification is opened, starts the app's launcher
// activity in a new task. No push arrives here (there is no push service), so only a test hands one in, through
// pushOpened: as the SDK does, the extension the manifest names gets the message, then opens its notification.
package com.pushwoosh.notification;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NotificationServiceExtension {

    private static final String EXTENSION = "com.pushwoosh.notification_service_extension";

    // Called by tests only: a push arrived and the reader opened its notification.
    public static void pushOpened(PushMessage message) throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        Context context = application();
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String name = meta == null ? null : meta.getString(EXTENSION);
        NotificationServiceExtension extension = name == null ? new NotificationServiceExtension()
                : (NotificationServiceExtension) Class.forName(name).getDeclaredConstructor().newInstance();
        if (!extension.onMessageReceived(message)) {
            extension.startActivityForPushMessage(message);
        }
    }

    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    protected void startActivityForPushMessage(PushMessage message) {
        Context context = getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // The SDK is not handed a context by the app; it takes the running application's.
    public Context getApplicationContext() {
        try {
            return application();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Application application() throws ReflectiveOperationException {
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
