package mobi.zallefen.notifications;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mobi.zallefen.exceptions.PANotificationMissingIdException;

/**
 * Holds utility methods that are related particularly to notifications
 */
public class PANotificationUtils {

    /**
     * Looks up the identifier of a resource whose name is prefixed with "zallefen_"
     *
     * @param name the resource name without the prefix
     * @param type the resource type
     * @param resCallerContext context used to resolve the resources
     * @return the resource identifier
     * @throws PANotificationMissingIdException if no such resource exists
     */
    public static int getIdentifier(String name, String type, Context resCallerContext)
            throws PANotificationMissingIdException {
        // Callers pass only the suffix and the "zallefen_" prefix is added here. For example, name
        // "icon" resolves the resource "zallefen_icon" in the caller's own package.
        String actualID = "zallefen_" + name;
        int res = resCallerContext.getResources().getIdentifier(actualID, type, resCallerContext.getPackageName());
        // Resources.getIdentifier returns 0 when nothing matches, because 0 is never a valid
        // resource ID. That case is turned into an exception instead of being returned.
        if (res == 0) {
            throw new PANotificationMissingIdException(name);
        }
        return res;
    }

    /**
     * Gets the current time in hours / minutes format
     */
    public static String getCurrentTimeStringInHoursMinuteFormat() {
        Calendar currentTime = Calendar.getInstance();

        // "HH" is the 24-hour clock, so a quarter past two in the afternoon formats as "14:15" in
        // the device's default time zone.
        SimpleDateFormat hoursMinuteFormatDisplayer = new SimpleDateFormat("HH:mm");
        return hoursMinuteFormatDisplayer.format(currentTime.getTime());
    }
}
