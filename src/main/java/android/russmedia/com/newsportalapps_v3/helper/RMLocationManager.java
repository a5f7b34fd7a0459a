/*
 * Keeps the user's chosen weather place, the township and district found for the device's
 * position, and the last accepted coordinates. These are loaded from shared preferences at
 * construction and written back when they change. getLocation checks the app setting, the enabled
 * providers and location permission, then asks the platform for a single fix from GPS and/or
 * network, giving each listener this manager and the stored result. set_location reverse-geocodes
 * a fix, stores township, district and in-country coordinates, and removes both listeners.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.customviews.CustomLocationDialog;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMLatLon;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.listeners.RMLocationListener;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RMLocationManager
{
    /**
     * Preference keys; the same key reads a value in initUserPrefs and writes or removes it in the
     * setters.
     */
    private static final String TOWNSHIP_WEATHER_KEY = "user_weather";
    private static final String TOWNSHIP_WEATHER_TITLE_KEY = "user_weather_title";
    private static final String TOWNSHIP_MYTOWN_KEY = "user_mytown";
    private static final String TOWNSHIP_SERVICE_KEY = "user_service_township";
    private static final String DISTRICT_SERVICE_KEY = "user_service_district";
    private static final String TOWNSHIP_LAT_KEY = "user_lat";
    private static final String TOWNSHIP_LON_KEY = "user_lon";

    private boolean request_location = true;
    /**
     * Null until coordinates with a positive latitude and longitude are loaded, or a fix inside
     * the home country is accepted.
     */
    private RMLatLon rm_location;

    private String user_weather_location;
    private String user_weather_location_title;
    private String user_mytown_location;
    private String user_service_township;
    private String user_service_district;

    /**
     * Fetched lazily on the first getLocation call and kept for later calls and for
     * deregisterListeners.
     */
    private LocationManager lm;
    /**
     * Replaced only when getLocation is given a non-null result, so a later call with null reuses
     * the earlier one.
     */
    private LocationResult locationResult;
    private RMLocationListener locationListenerGps;
    private RMLocationListener locationListenerNetwork;

    /**
     * Provider flags from the latest getLocation call; a failed query leaves the previous value in
     * place.
     */
    private boolean gps_enabled = false;
    private boolean network_enabled = false;

    public static String get_standard_township(Context ctx) {
        return ctx.getString(R.string.weather_standard_township);
    }

    public RMLocationManager(Context ctx)
    {
        initUserPrefs(ctx);
    }

    /**
     * Every stored string is read with null as its default, so on a fresh install all places are
     * null.
     */
    private void initUserPrefs(Context ctx) {

        user_weather_location = SharedPreferencesCache.getString(ctx, TOWNSHIP_WEATHER_KEY, null);
        user_weather_location_title = SharedPreferencesCache.getString(ctx, TOWNSHIP_WEATHER_TITLE_KEY, null);
        user_mytown_location = SharedPreferencesCache.getString(ctx, TOWNSHIP_MYTOWN_KEY, null);
        user_service_township = SharedPreferencesCache.getString(ctx, TOWNSHIP_SERVICE_KEY, null);
        user_service_district = SharedPreferencesCache.getString(ctx, DISTRICT_SERVICE_KEY, null);
        if (user_weather_location == null || user_mytown_location == null) {
            request_location = true;
        }

        // 0.0 is the default when nothing is stored, and only values above zero on both axes yield
        // a location: 47.4 and 9.7 give one, while 0.0 and 9.7 leave rm_location null.
        double lat = SharedPreferencesCache.getDouble(ctx, TOWNSHIP_LAT_KEY, 0.0d);
        double lon = SharedPreferencesCache.getDouble(ctx,TOWNSHIP_LON_KEY, 0.0d);

        if (! (lat <= 0 || lon <= 0)) {
            rm_location = new RMLatLon(lat, lon);
        }
    }

    public String get_weather_title() {
        return user_weather_location_title;
    }

    public boolean request_location()
    {
        return request_location;
    }

    public RMLatLon get_lat_lon()
    {
        return rm_location;
    }

    /**
     * Memory is updated first, then storage. A null place removes both the place and its title. A
     * non-null place with a null title keeps any title already stored, though the in-memory title
     * becomes null.
     */
    public void change_weather_location(Context ctx, String weather_location, String weather_location_title)
    {
        user_weather_location = weather_location;
        user_weather_location_title = weather_location_title;
        if (weather_location == null) {
            SharedPreferencesCache.removeValue(ctx, TOWNSHIP_WEATHER_KEY);
            SharedPreferencesCache.removeValue(ctx, TOWNSHIP_WEATHER_TITLE_KEY);
        } else {
            SharedPreferencesCache.putString(ctx, TOWNSHIP_WEATHER_KEY, weather_location);
            if (weather_location_title != null) {
                SharedPreferencesCache.putString(ctx, TOWNSHIP_WEATHER_TITLE_KEY, weather_location_title);
            }
        }
    }

    public String get_weather_location() {
        return user_weather_location;
    }

    public String get_service_township() {
        return user_service_township;
    }

    /**
     * Both service fields are cleared first, so a null location or a failed lookup leaves them
     * null in memory while their stored values stay unchanged.
     */
    public void set_location(Context ctx, Location location) {
        String country_code = null;
        user_service_township = null;
        user_service_district = null;


        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks the platform geocoder for at most one address, and that address supplies
                // country, locality and sub-admin area.
                addresses = gcd.getFromLocation(lat, lon, 1);
                if (addresses != null && addresses.size() > 0) {
                    country_code = addresses.get(0).getCountryCode();

                    user_service_township = addresses.get(0).getLocality();
                    user_service_district = addresses.get(0).getSubAdminArea();
                    if (user_service_township != null) {
                        SharedPreferencesCache.putString(ctx, TOWNSHIP_SERVICE_KEY, user_service_township);
                    }

                    if (user_service_district != null) {
                        SharedPreferencesCache.putString(ctx, DISTRICT_SERVICE_KEY, user_service_district);
                    }
                }

            } catch (IOException e) {
                // A geocoder IOException leaves country_code null, so the coordinates below are
                // not stored.
                e.printStackTrace();
            }

            // only remember coordinates inside the app's home country
            if (country_code != null && country_code.equals(ctx.getString(R.string.state))) {

                SharedPreferencesCache.putDouble(ctx, TOWNSHIP_LAT_KEY, lat);
                SharedPreferencesCache.putDouble(ctx, TOWNSHIP_LON_KEY, lon);


                rm_location = new RMLatLon(lat, lon);
            }
        }

        // Runs for a null location too, so every set_location call stops both single-update
        // requests.
        deregisterListeners();
    }

    /**
     * A listener is non-null only after getLocation has created it, and that happens after lm is
     * set, so lm is available here.
     */
    private void deregisterListeners() {
        //deregister listeners
        if (locationListenerGps != null) {
            lm.removeUpdates(locationListenerGps);
        }
        if (locationListenerNetwork != null) {
            lm.removeUpdates(locationListenerNetwork);
        }
    }

    /**
     * Returns true only when at least one provider request was started. False means localisation
     * is off, no provider is enabled, or permission is missing.
     */
    public boolean getLocation(RMActivity ctx, LocationResult result) {

        if (!ctx.getAppConfig().cfg().localisation()) {
            return false;
        }

        if (result != null) {
            locationResult = result;
        }

        if (lm == null) {
            lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        }

        // A null lm makes isProviderEnabled throw, and the catch keeps the flag's earlier value.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        //don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled) {
            return false;
        }

        // Either fine or coarse permission is enough. If neither is granted, the custom dialog is
        // shown when it says so, otherwise the platform permission request is made again, and no
        // update is requested either way.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            CustomLocationDialog locationDialog = new CustomLocationDialog(ctx);
            if (locationDialog.shouldShow()) {
                locationDialog.show();
            } else {
                //retry permission request
                RMPermission.request_gps_location_permissions(ctx);
            }
            return false;
        }

        // With both providers on, both requests run at once, and a single set_location call
        // removes both listeners.
        if (gps_enabled) {
            locationListenerGps = new RMLocationListener(ctx, locationResult, this);
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListenerGps, null);
        }
        if (network_enabled) {
            locationListenerNetwork = new RMLocationListener(ctx, locationResult, this);
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListenerNetwork, null);
        }

        return true;
    }
}
