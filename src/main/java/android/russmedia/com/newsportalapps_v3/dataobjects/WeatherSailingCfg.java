/*
 * Holds one sailing station's display name, station code and data URL as public fields that the
 * constructor sets.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class WeatherSailingCfg {
    public String station_name, station_code, data_url;

    public WeatherSailingCfg(String data_url, String station_name, String station_code) {
        this.station_name = station_name;
        this.station_code = station_code;
        this.data_url = data_url;
    }
}
