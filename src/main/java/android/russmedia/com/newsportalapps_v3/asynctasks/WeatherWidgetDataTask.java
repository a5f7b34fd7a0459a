package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMLatLon;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Loads the weather of the user's weather township (else of his position, else of the standard township)
 * for the dashboard weather widget, caches it as "weatherwidgetdata" and hands it to the ListWeather
 */
public class WeatherWidgetDataTask extends AsyncTask<String, Void, JSONObject> {

    private RMActivity activity;
    private ListWeather weather;
    private RMLocationManager locationManager;

    public WeatherWidgetDataTask(RMActivity activity, ListWeather weather, RMLocationManager locationManager) {
        this.activity = activity;
        this.weather = weather;
        this.locationManager = locationManager;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        boolean isTest = SharedPreferencesCache.getBoolean(activity, "devApiActive", false);

        ServiceParams weather_service_params = UtilsService.getServiceParamsCached(activity, UtilsService.ServiceType.WEATHER);
        String township_id = null;
        if (weather_service_params != null)
            township_id = weather_service_params.getTownship();
        RMLatLon lat_lon = null;
        if (locationManager != null)
            lat_lon = locationManager.get_lat_lon();

        String url;
        if (township_id == null && lat_lon != null) {
            url = Utils.get_versioned_url(activity, activity.getString(R.string.url_weather_lat_lon), isTest);
            url = url.replace("%lat", Double.toString(lat_lon.lat)).replace("%lon", Double.toString(lat_lon.lon));
        } else {
            if (township_id == null)
                township_id = RMLocationManager.get_standard_township(activity);
            url = Utils.get_versioned_url(activity, activity.getString(R.string.url_weather_township), isTest);
            url = url.replace("%s", township_id);
        }

        String data = "";
        try {
            data = Utils.getResponseText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject json = JsonParser.JSONObject(data);
        if (json == null || !Utils.isWeatherDataSane(json)) {
            return null;
        }
        activity.getJsonCache().putJsonObject("weatherwidgetdata", json, 60);
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            weather.dataReceived(result);
        }
    }
}
