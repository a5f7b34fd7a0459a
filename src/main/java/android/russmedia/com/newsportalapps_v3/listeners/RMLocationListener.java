package android.russmedia.com.newsportalapps_v3.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;

/**
 * Receives the single location update requested by RMLocationManager.getLocation:
 * stores the fix in the location manager (which removes the listeners) and hands it to the caller
 */
public class RMLocationListener implements LocationListener {

    private RMActivity activity;
    private LocationResult locationResult;
    private RMLocationManager locationManager;

    public RMLocationListener(RMActivity activity, LocationResult locationResult, RMLocationManager locationManager) {
        this.activity = activity;
        this.locationResult = locationResult;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        locationManager.set_location(activity, location);
        if (locationResult != null) {
            locationResult.gotLocation(location);
        }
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
