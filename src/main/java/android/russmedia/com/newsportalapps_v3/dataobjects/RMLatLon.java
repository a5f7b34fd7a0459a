/*
 * Mutable latitude and longitude pair stored in public double fields.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class RMLatLon {
    public double lat;
    public double lon;

    public RMLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
