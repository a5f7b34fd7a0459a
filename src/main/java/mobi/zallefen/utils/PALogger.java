package mobi.zallefen.utils;

import android.util.Log;

/**
 * Writes the log messages of the ZalleFen SDK
 */
public class PALogger {

    private static final String TAG = "ZalleFen";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
