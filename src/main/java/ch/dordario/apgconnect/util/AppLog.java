package ch.dordario.apgconnect.util;

import android.util.Log;

/**
 * Log Utility Class For Having A Consistent Tag Across The SDK.
 *
 */
public abstract class AppLog {

    /*
     *  Log Categories
     */

    public enum LogCategory {
        /**
         * The category becomes the message prefix, not the log tag.
         */
        NETWORKING, SYSTEM, UI, LOCATION, SECURITY, STORAGE
    }

    /*
     * Effective Log Methods
     */

    /* Debug */
    public static int debug(LogCategory category, String message) {
        // One tag for the whole SDK, e.g. "NETWORKING: type: 0".
        return Log.d("APGconnect", formatMessage(category, message));
    }

    /* Error */

    public static int error(LogCategory category, String message) {
        return Log.e("APGconnect", formatMessage(category, message));
    }

    public static int errorWithCause(LogCategory category, String message, Throwable throwable) {
        // Same format as error, with the stack trace attached.
        return Log.e("APGconnect", formatMessage(category, message), throwable);
    }

    private static String formatMessage(LogCategory category, String message) {
        return category + ": " + message;
    }

}
