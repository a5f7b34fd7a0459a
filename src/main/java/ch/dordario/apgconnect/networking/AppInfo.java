/*
 * Gathers app-level facts for each request: the package name, its version name and code, fixed SDK
 * version values, the location permission level and a per-installation id kept in private shared
 * preferences. The constructor does all the work once. The static helpers let other code read that
 * same preference file without building an object. Moshi serializes the fields under these
 * underscore names as they stand.
 */
package ch.dordario.apgconnect.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * The App Info.
 *
 */
public class AppInfo implements ProguardVisible {

    /*
     * Constants
     */
    private static final String CH_APGSDA_SETTINGS_INSTALLATION = "ch.apgsda.settings.installation";
    /**
     * Preference key of the installation id. This class only reads it, so the id is whatever has
     * been stored under this key.
     */
    public static final String APG_APP_INSTANCE_ID = "APG_APP_INSTANCE_ID";

    /*
     * Fields
     */
    private String bundle_identifier;
    private String version_number;
    private int build_number;
    private String sdk_version_number;
    private int sdk_build_number;
    private String app_instance_id;
    private int location_permission;


    AppInfo(Context context) {

        this.bundle_identifier = context.getPackageName();

        // If the package lookup fails, the stack trace is printed and construction goes on,
        // leaving version_number null and build_number 0.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(this.bundle_identifier, 0);
            version_number = pInfo.versionName;
            build_number = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sdk_version_number = "2.0";
        sdk_build_number = 9;

        int locationPermissionStatus;
        int PERMISSION_FINE_LOCATION_ACCESS = 12;
        int PERMISSION_COARSE_LOCATION_ACCESS = 11;
        int PERMISSION_NONE = 13;
        // Fine location is checked first, so an app granted both permissions reports 12. Coarse
        // alone gives 11, and neither gives 13.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionStatus = PERMISSION_FINE_LOCATION_ACCESS;
        } else if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionStatus = PERMISSION_COARSE_LOCATION_ACCESS;
        } else {
            locationPermissionStatus = PERMISSION_NONE;
        }
        location_permission = locationPermissionStatus;

        app_instance_id = getAppInstanceId(context);
    }

    /**
     * Returns the empty string when nothing has been stored under the key yet.
     */
    public static String getAppInstanceId(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferencesForAppInstanceID(context);
        return sharedPrefs.getString(APG_APP_INSTANCE_ID, "");
    }

    public static SharedPreferences getSharedPreferencesForAppInstanceID(Context context) {
        return context.getSharedPreferences(CH_APGSDA_SETTINGS_INSTALLATION, Context.MODE_PRIVATE);
    }

}
