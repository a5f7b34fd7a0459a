package mobi.zallefen.utils;

import android.os.Build;

/**
 * Configuration constants of the ZalleFen SDK
 */
public class PAConfig {

    /**
     * What the notification system of the device supports
     */
    public static class PADeviceCapabilities {

        /** Notification.Builder.setColor (Lollipop) */
        public static final boolean PA_NOTIFICATION_ICON_BACKGROUND_COLOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        /** Notification.Builder.setPriority (Jelly Bean) */
        public static final boolean PA_NOTIFICATION_PRIORITY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        /** Notification.BigTextStyle (Jelly Bean) */
        public static final boolean PA_SUPPORT_BIT_TEXT_STYLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        /** Notification.bigContentView (Jelly Bean) */
        public static final boolean PA_SUPPORT_BIG_CONTENT_VIEW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
