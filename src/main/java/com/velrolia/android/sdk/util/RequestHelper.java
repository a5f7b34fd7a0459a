/*
 * Builds comma-separated value strings that describe the device for ad requests. getMP gathers the
 * SDK, OS, device, density, language, app name, tracking id, an optional maximum size and a
 * capability bitmask. getGPS gives the last known location fields. Both fill a LinkedHashMap in a
 * fixed order and join only its values, so each field is known by its position and no keys are
 * sent.
 */
package com.velrolia.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestHelper {

    /**
     * Bit 0 is always set; bits 1 and 6 mean a phone radio, 2 a gyroscope, 3 a compass, 4 GPS, 5
     * email, which hasEmailAbility always reports, and 7 API level 14 or higher. A phone with GPS
     * on API 14 and no gyroscope or compass gives 1+2+16+32+64+128 = 243.
     */
    private static int getApiset(Context context) {
        int apiset = 1;

        if (RequestHelper.hasPhoneAbility(context)) {
            apiset |= 1 << 1;
        }

        if (FeatureHelper.hasSystemFeature(context,
                PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            apiset |= 1 << 2;
        }

        // If there is a compass, we have a magnetometer
        if (FeatureHelper.hasSystemFeature(context,
                PackageManager.FEATURE_SENSOR_COMPASS)) {
            apiset |= 1 << 3;
        }

        if (FeatureHelper.hasGPS(context)) {
            apiset |= 1 << 4;
        }
        if (RequestHelper.hasEmailAbility(context)) {
            apiset |= 1 << 5;
        }
        if (RequestHelper.hasPhoneAbility(context)) {
            apiset |= 1 << 6;
        }
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            apiset |= 1 << 7;
        }

        return apiset;
    }

    /**
     * The field order is sdkvers, apilev, osname, osvers, dmodel, dclass, lang, appname, trackid,
     * maxw, maxh, apiset. maxw and maxh are left out when they are 0 or less, so later fields
     * shift left: maxw 320 with maxh 0 gives "…,trackid,320,apiset". A null lang or trackid is
     * appended as "null".
     */
    public static String getMP(Context context, int maxw, int maxh,
                               String trackid, String lang) {
        Map<String, String> params = new LinkedHashMap<String, String>();

        params.put("sdkvers", String.valueOf(26));
        params.put("apilev", "2");
        params.put("osname", "Android");
        params.put("osvers", Build.VERSION.RELEASE);
        params.put("dmodel", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("dclass", getDpiName(context));
        params.put("lang", lang);
        params.put("appname", getApplicationName(context));
        params.put("trackid", trackid);

        if (maxw > 0) {
            params.put("maxw", String.valueOf(maxw));
        }

        if (maxh > 0) {
            params.put("maxh", String.valueOf(maxh));
        }

        params.put("apiset", String.valueOf(getApiset(context)));

        return createCommaSeparetedString(params);
    }

    /**
     * Always gives five fields. They stay empty when there is no usable GPS, no provider or no
     * last fix, which gives ",,,,".
     */
    public static String getGPS(Context context) {

        Map<String, String> params = new LinkedHashMap<String, String>();

        String latitude = "";
        String longitude = "";
        String horizontalaccuracy = "";
        String altitude = "";
        String verticalaccuracy = "";

        // check if there is a gps receiver
        if (FeatureHelper.hasGPS(context)) {
            // get location manager
            LocationManager service = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            if (service != null) {
                // search for location provider based on criteria
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // Passing true considers only enabled providers; when none fits, the second call
                // allows disabled ones too.
                String provider = service.getBestProvider(criteria, true);

                if (provider == null) {
                    provider = service.getBestProvider(criteria, false);
                }

                if (provider != null) {
                    // get last known location
                    Location location = service.getLastKnownLocation(provider);

                    if (location != null) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                        horizontalaccuracy = String.valueOf(location
                                .getAccuracy());
                        altitude = String.valueOf(location.getAltitude());
                        verticalaccuracy = String.valueOf(location
                                .getAccuracy());
                    }
                }
            }
        }

        params.put("gpslat", latitude);
        params.put("gpslon", longitude);
        params.put("gpshac", horizontalaccuracy);
        params.put("gpsalt", altitude);
        params.put("gpsvac", verticalaccuracy);

        return createCommaSeparetedString(params);
    }

    /**
     * Puts a comma before every value and then drops the first character, so "x" and "y" give
     * ",x,y" and then "x,y". Both callers always add entries, and an empty map would make
     * substring(1) throw.
     */
    private static String createCommaSeparetedString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(",");
            sb.append(entry.getValue());
        }

        return sb.toString().substring(1);
    }

    /**
     * Falls back to "(unknown)" when the app context, package manager or application info is not
     * available.
     */
    private static String getApplicationName(Context _ctx) {

        // default application name
        String _appName = "(unknown)";

        // get the application context
        final Context _appCtx = _ctx.getApplicationContext();

        if (_appCtx != null) {
            // get the package manager
            final PackageManager _appPm = _appCtx.getPackageManager();

            if (_appPm != null) {
                // get the application info
                ApplicationInfo _appInfo = null;
                try {

                    // fetch application info
                    _appInfo = _appPm.getApplicationInfo(_ctx.getPackageName(),
                            0);

                } catch (final PackageManager.NameNotFoundException e) {
                    // application name not found
                }

                // get the application name
                _appName = (_appInfo != null ? _appPm
                        .getApplicationLabel(_appInfo).toString() : _appName);
            }
        }

        return _appName;
    }

    /**
     * True unless telephony reports no phone radio type.
     */
    private static boolean hasPhoneAbility(Context _ctx) {
        TelephonyManager _tm = (TelephonyManager) _ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        return _tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean hasEmailAbility(Context _ctx) {
        new Intent(android.content.Intent.ACTION_SEND);
        return true;
    }

    /**
     * Buckets the density scale by lower bounds: 2.625 falls in xhdpi, 1.0 in mdpi, and 0.75 in
     * ldpi.
     */
    public static String getDpiName(Context _ctx) {
        final double _dpi = _ctx.getResources().getDisplayMetrics().density;

        if (_dpi >= 4.0) {
            // XXXHDPI = 640 DPI (4.0 x MDPI)
            return "xxxhdpi";
        } else if (_dpi >= 3.0) {
            // XXHDPI = 480 DPI (3.0 x MDPI)
            return "xxhdpi";
        } else if (_dpi >= 2.0) {
            // XHDPI = 320 DPI (2.0 x MDPI)
            return "xhdpi";
        } else if (_dpi >= 1.5) {
            // HDPI = 240 DPI (1.5 x MDPI)
            return "hdpi";
        } else if (_dpi >= 1.0) {
            // MDPI = 160 DPI (this is the baseline)
            return "mdpi";
        } else {
            // LDPI = 120 DPI (0.75 x MDPI)
            return "ldpi";
        }
    }

}
