/*
 * Formats dates as timestamps in GMT using one shared formatter. The zone is set on every call,
 * and formatMillis first wraps the epoch milliseconds in a Date.
 */
package ch.dordario.apgconnect.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

    public static String format(final Date date) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    public static String formatMillis(final long timeInMillis) {
        return format(new Date((timeInMillis)));
    }

}
