/*
 * Abstract callback with a single method that is handed a Location.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.location.Location;

public abstract class LocationResult {
    public abstract void gotLocation(Location location);
}
