package ch.dordario.apgconnect.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import ch.dordario.apgconnect.BaseManager;
import ch.dordario.apgconnect.events.EventType;
import ch.dordario.apgconnect.networking.EventPayload;
import ch.dordario.apgconnect.settings.GpsSettings;
import ch.dordario.apgconnect.storage.ConfigStore;
import ch.dordario.apgconnect.util.AppLog;
import ch.dordario.apgconnect.util.AppLog.LogCategory;
import ch.dordario.apgconnect.util.DateFormatter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's location to the brain as GPS events, as often as the gps configuration allows, while a session
 * is running and the app may read the location.
 *
 */
public class LocationTracker extends BaseManager implements LocationListener {

    private final LocationManager locationManager;
    private boolean tracking;

    public LocationTracker(Context context, Looper looper) {
        super(context, looper);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void resume() {
        // tracking starts with the session data of the initialization call
    }

    @Override
    public void pause() {
        super.pause();
        stopTracking();
    }

    @Override
    public void onSessionReceived() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                startTracking();
            }
        });
    }

    @Override
    public void onPermissionChanged() {
        stopTracking();
        if (isSessionInitialized()) {
            startTracking();
        }
    }

    @SuppressLint("MissingPermission")
    private void startTracking() {
        stopTracking();
        GpsSettings gpsSettings = new ConfigStore(getContext()).getSettings(GpsSettings.class);
        if (gpsSettings == null || !gpsSettings.isEnabled() || !hasLocationPermission()) {
            return;
        }
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            AppLog.debug(LogCategory.LOCATION, "No location provider enabled");
            return;
        }
        AppLog.debug(LogCategory.LOCATION, "Tracking with " + provider + " every " + gpsSettings.getInterval() + "s");
        locationManager.requestLocationUpdates(provider, gpsSettings.getInterval() * 1000L, 0, this, getHandler().getLooper());
        tracking = true;
    }

    private void stopTracking() {
        if (tracking) {
            locationManager.removeUpdates(this);
            tracking = false;
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", DateFormatter.format(new Date(location.getTime())));
        map.put("latitude", location.getLatitude());
        map.put("longitude", location.getLongitude());
        map.put("accuracy", location.getAccuracy());
        enqueueEvent(EventType.GPS, new EventPayload(map));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
