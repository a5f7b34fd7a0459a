package ch.dordario.apgconnect.networking;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The Locale Info of the device.
 *
 */
class LocaleInfo implements ProguardVisible {

    /*
     * Fields
     */
    private String language_code;
    private String country_code;
    private String time_zone;

    LocaleInfo(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        language_code = locale.getLanguage();
        country_code = locale.getCountry();
        time_zone = TimeZone.getDefault().getID();
    }
}
