package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listitem which displays the weather warnings of a region.
 * It loads the warnings itself from the datasource url (a JSON array of warnings with
 * IDENTIFIER, AREADESC, SEVERITY, HEADLINE, ONSET, EXPIRES, DESCRIPTION, EC_GROUP);
 * getData() holds {"data": [icon drawable of each warning group]}.
 */
public class ListWeatherWarningWidget extends ListObject implements DeferredData {

    public static final Map<Integer, Integer> severity_icon_mapping = new HashMap<>();
    private static final Map<String, Integer> severity_state_mapping = new HashMap<>();
    private static final Map<String, Integer> warning_state_mapping = new HashMap<>();

    static {
        severity_icon_mapping.put(1, R.drawable.weatherwarning_level_1_detail);
        severity_icon_mapping.put(2, R.drawable.weatherwarning_level_2_detail);
        severity_icon_mapping.put(3, R.drawable.weatherwarning_level_3_detail);
        severity_icon_mapping.put(4, R.drawable.weatherwarning_level_4_detail);

        severity_state_mapping.put("Minor", 1);
        severity_state_mapping.put("Moderate", 2);
        severity_state_mapping.put("Severe", 3);
        severity_state_mapping.put("Extreme", 4);

        warning_state_mapping.put("WIND", R.drawable.weatherwarning_state_wind_detail);
        warning_state_mapping.put("SNOWFALL", R.drawable.weatherwarning_state_snow_detail);
        warning_state_mapping.put("SNOWDRIFT", R.drawable.weatherwarning_state_slippery_detail);
        warning_state_mapping.put("RAIN", R.drawable.weatherwarning_state_rain_detail);
        warning_state_mapping.put("FROST", R.drawable.weatherwarning_state_freezy_detail);
    }

    private String region;
    private JSONArray detail_data;
    private int severity_state_max = 0;
    private JSONObject data;
    private RMRVViewHolder holder;

    public ListWeatherWarningWidget(RMActivity activity, String title, String subtitle, String warningUrl, String url) {
        super();
        this.region = subtitle;

        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.GET, warningUrl,
                response -> warnings_received(JsonParser.JSONArray(response)),
                error -> Log.i("VolleyError", error.toString()));
        queue.add(request);
    }

    private void warnings_received(JSONArray warnings) {
        detail_data = warnings;
        JSONArray icons = new JSONArray();
        ArrayList<String> groups = new ArrayList<>();

        for (int i = 0; i < warnings.length(); i++) {
            JSONObject warning = JsonParser.getJSONObject(warnings, i);

            Integer severity = severity_state_mapping.get(JsonParser.getString(warning, "SEVERITY"));
            if (severity != null && severity > severity_state_max) {
                severity_state_max = severity;
            }

            String group = JsonParser.getString(warning, "EC_GROUP");
            if (!groups.contains(group)) {
                groups.add(group);
                Integer icon = warning_state_mapping.get(group);
                icons.put(icon != null ? icon : R.drawable.weatherwarning_state_default_detail);
            }
        }

        JSONObject result = new JSONObject();
        JsonParser.put(result, "data", icons);
        dataReceived(result);
    }

    public String get_region() {
        return region;
    }

    public JSONArray get_detail_data() {
        return detail_data;
    }

    public int get_severity_state_max() {
        return severity_state_max;
    }

    @Override
    public boolean dataReady() {
        return data != null;
    }

    @Override
    public void update() {

    }

    @Override
    public void dataReceived(JSONObject feedback) {
        data = feedback;

        if (holder != null) {
            holder.on_data_received_after_display(this);
        }
    }

    @Override
    public void setRmViewholder(RMRVViewHolder vh) {
        this.holder = vh;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public int getListType() {
        return List_Type_WeatherWarning;
    }
}
