/*
 * Takes a snapshot of the device when constructed: the advertising id and whether ad tracking is
 * allowed, OS release and API level, maker and model, a tablet flag, screen size, battery state
 * and level, and network and carrier details. The constructor queries each value once from a
 * platform service through the private helpers, and nothing is refreshed afterwards. Fields left
 * null, such as the carrier codes when no operator is reported, are still sent, because the Moshi
 * converter in NetworkService serializes nulls. The static isAdTrackingDisabled lets callers check
 * ad tracking without building the whole object.
 */
package ch.dordario.apgconnect.networking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.util.Pair;

import ch.dordario.apgconnect.util.AppLog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Responsible For Gathering Information About A Particular Device.
 *
 */
public class DeviceInfo implements ProguardVisible {

    /*
     * Fields
     */
    private String ad_id;
    /**
     * True only when an id was read and limited ad tracking is off. Any lookup failure leaves it
     * false.
     */
    private boolean ad_tracking_enabled;

    /**
     * Final and always "android", unlike the other fields, which are set from platform queries.
     */
    private final String os;
    private String os_version;
    private Integer system_name;
    private String model;
    private Integer user_interface_idiom;
    private Integer screen_height;
    private Integer screen_width;

    private Float battery_level;
    private Integer battery_state;

    private String carrier_type;
    private String carrier_name;
    private String iso_country_code;
    private String mobile_country_code;
    private String mobile_network_code;


    /*
     * Constructor
     */
    public DeviceInfo(Context context) {
        // Constant because only Android is analyzed here
        os = "android";
        // Advertising id, or all zeros if ad tracking is limited
        Pair<String, Boolean> adInfo = getAdvertisementIdentifier(context);
        ad_id = adInfo.first;
        ad_tracking_enabled = adInfo.second;

        os_version = android.os.Build.VERSION.RELEASE;
        // system_name holds the numeric API level, not a name.
        system_name = android.os.Build.VERSION.SDK_INT;
        // Maker and model are joined with one space between them.
        model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

        user_interface_idiom = getUserInterfaceIdiom(context);

        // Screen information
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display size in pixels: x is the width and y is the
        // height.
        display.getSize(size);

        screen_height = size.y;
        screen_width = size.x;

        // The pair is ordered status first and level second, so the two fields are assigned
        // crosswise from it.
        android.util.Pair<Integer, Float> batteryInfo = getBatteryInformation(context);
        battery_level = batteryInfo.second;
        battery_state = batteryInfo.first;

        // Carrier Info
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        carrier_type = getCarrierType(context);
        carrier_name = getCarrierName(telephonyManager);
        iso_country_code = getCountryCode(telephonyManager);

        // Other carrier info
        String carrierName = telephonyManager.getNetworkOperator();
        // The operator string is the country code followed by the network code. The first three
        // characters go to mobile_country_code and the rest to mobile_network_code, so "12345"
        // yields "123" and "45". When the string is empty, both fields stay null.
        if (!TextUtils.isEmpty(carrierName)) {
            mobile_country_code = carrierName.substring(0, 3);
            mobile_network_code = carrierName.substring(3);
        }
    }

    private android.util.Pair<Integer, Float> getBatteryInformation(Context context) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing to updates.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        /*
         * Battery Status
         *
         * 0 - unknown
         * 1 - unplugged
         * 2 - charging
         * 3 - full charged
         * 4 - not charging
         */

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isFullCharged = status == BatteryManager.BATTERY_STATUS_FULL;

        // Platform status constants are remapped onto the SDK's own 0 to 4 codes listed above. A
        // missing status (-1) or any other value stays 0.
        Integer batteryStatusValue = 0; // Unknown;
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            batteryStatusValue = 1; // Unplugged;
        }
        else if (isCharging) {
            batteryStatusValue = 2; // Charging;
        }
        else if (isFullCharged) {
            batteryStatusValue = 3; // Full Charged
        }
        else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            batteryStatusValue = 4; // Not Charging
        }

        /*
         * Battery Level
         *
         * Returns the battery level as a fraction of 1, or 0.5 if it is unknown.
         */

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Defaults to 50, which the final scaling turns into 0.5 when level or scale is missing.
        Float batteryLevel = 50.0f;
        if (level != -1 && scale != -1) { // -1 means the value is missing.
            float batteryPourcentage = level / (float) scale;
            // The fraction is scaled up to a percentage here and back down by 0.01 on return. For
            // example, level 45 on scale 200 gives 0.225, then 22.5, then 0.225 again.
            batteryLevel = batteryPourcentage * 100.f;
        }

        return new android.util.Pair<>(batteryStatusValue, batteryLevel * 0.01f);
    }

    /**
     * Maps an empty operator name to null, so the field goes out as null rather than as an empty
     * string.
     */
    private String getCarrierName(TelephonyManager telephonyManager) {
        String carrierName = telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(carrierName)) {
            carrierName = null;
        }

        return carrierName;
    }

    /**
     * Classifies the active connection. No active network gives "Offline" and Wi-Fi gives "WIFI".
     * Any other type is named from its subtype, and subtypes not listed below fall to "UNKNOWN".
     */
    private String getCarrierType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            else {
                int networkSubType = networkInfo.getSubtype();
                String networkTypeName;
                switch (networkSubType) {
                    // Most names follow the TelephonyManager constants, but UMTS is reported as
                    // "WCDMA" and the EVDO and 1xRTT subtypes get CDMA-prefixed names.
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkTypeName = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkTypeName = "Edge";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkTypeName = "WCDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkTypeName = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkTypeName = "CDMAEVDORev0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkTypeName = "CDMAEVDORevA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkTypeName = "CDMA1x";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkTypeName = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkTypeName = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkTypeName = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkTypeName = "IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkTypeName = "CDMAEVDORevB";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkTypeName = "LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkTypeName = "eHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkTypeName = "HSPAP";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        networkTypeName = "GSM";
                        break;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        networkTypeName = "TD_SCDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        networkTypeName = "IWLAN";
                        break;
                    default:
                        networkTypeName = "UNKNOWN";
                        break;
                }
                return networkTypeName;
            }
        }
        else {
            return "Offline";
        }
    }

    /**
     * The country code comes from the SIM, not from the network, and an empty result becomes null.
     */
    private String getCountryCode(TelephonyManager telephonyManager) {
        String countryCode = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = null;
        }
        return countryCode;
    }

    private Integer getUserInterfaceIdiom(Context context) {
        // 1 for tablets, -1 for an undefined screen size, 0 otherwise
        Configuration configuration = context.getResources().getConfiguration();
        // Large and xlarge layouts count as tablets and return 1 before the undefined check, so -1
        // appears only when the size class is undefined.
        if (isTablet(configuration)){
            return 1;
        }
        else {
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
                return -1;
            }
            else {
                return 0;
            }
        }
    }

    private boolean isTablet(Configuration configuration) {
        boolean xlarge = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        return (xlarge || large);
    }

    /*
     * Use Pair because multiple parameters need to be returned.
     */
    private static Pair<String, Boolean> getAdvertisementIdentifier(Context context) {
        // These defaults are returned whenever the lookup throws, returns null, or reports limited
        // ad tracking.
        String id = "00000000-0000-0000-0000-000000000000"; // (empty)
        Boolean adTrackingEnabled = false;
        try {
            // Play services lookup. Any exception it throws is caught below and leaves the
            // defaults in place.
            AdvertisingIdClient.Info idInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                if (idInfo.isLimitAdTrackingEnabled()) {
                    // Limited ad tracking keeps the all-zero id
                } else {
                    // The id is lower-cased before it is returned.
                    id = idInfo.getId().toLowerCase();
                    adTrackingEnabled = true;
                }
            }
        }
        catch (Exception e) {
            AppLog.errorWithCause(AppLog.LogCategory.SYSTEM, "Unable to retrieve advertising id", e);
        }
        return new Pair<>(id, adTrackingEnabled);
    }

    /*
     * Static
     */
    public static boolean isAdTrackingDisabled(Context context) {
        // Performs a fresh advertising id lookup on every call instead of reusing a stored value.
        return !getAdvertisementIdentifier(context).second;
    }

    public String getAdId() {
        return ad_id;
    }

}
