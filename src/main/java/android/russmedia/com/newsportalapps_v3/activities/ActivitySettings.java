package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.TrackingSetup;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.listeners.OnPushSettingChange;
import android.russmedia.com.newsportalapps_v3.listeners.SettingsOnCheckedChangeTracking;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.russmedia.engagement.EngagementEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push settings: all pushes, TEE pushes and the push categories
 * (the options of the page config's "einstellungen" element); the tracking the user may switch off
 */
public class ActivitySettings extends RMActivity {

    private String TAG = "Settings";
    private JSONArray options = new JSONArray();
    private ArrayList<SwitchCompat> category_switches = new ArrayList<>();
    private OnPushSettingChange listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        set_actionbar(null, 0);

        LinearLayout wrapper = findViewById(R.id.settings_wrapper);
        listener = new OnPushSettingChange(this);
        boolean push_enabled = PushWoosh.is_push_enabled(this)
                && SharedPreferencesCache.getBoolean(this, "user_enabled_push", true);

        wrapper.addView(createSwitch(getString(R.string.setting_push_global),
                getString(R.string.settings_title_push_global), push_enabled, listener));

        if (getAppConfig().cfg().useEngagement()) {
            boolean tee_enabled = EngagementEngine.getInstance().getUserDate() != null
                    && EngagementEngine.getInstance().getUserDate().is_pushes_enabled();
            wrapper.addView(createSwitch(getString(R.string.setting_push_tee),
                    getString(R.string.settings_title_push_tee), tee_enabled, listener));
        }

        readOptions();
        for (int i = 0; i < options.length(); i++) {
            String title = JsonParser.getString(JsonParser.getConfig(JsonParser.getJSONObject(options, i)), "title");
            SwitchCompat category_switch = createSwitch(title, title, push_enabled, listener);
            category_switches.add(category_switch);
            wrapper.addView(category_switch);
        }
        String pushtoken = SharedPreferencesCache.getString(this, "pushtoken", null);
        if (push_enabled && pushtoken != null) {
            ApiCommunicator.pushnotification_get(this, getString(R.string.setting_push_service), pushtoken);
        }

        wrapper.addView(createTrackingSwitch(getString(R.string.settings_title_tracking_ga), TrackingTask.TYPE_GA, TrackingSetup.CACHE_KEY_GA));
        if (getResources().getBoolean(R.bool.track_ivw)) {
            wrapper.addView(createTrackingSwitch(getString(R.string.settings_title_tracking_ivw), TrackingTask.TYPE_IVW, TrackingSetup.CACHE_KEY_IVW));
        }
    }

    private SwitchCompat createTrackingSwitch(String title, int type, String cache_key) {
        SwitchCompat tracking_switch = new SwitchCompat(this);
        tracking_switch.setText(title);
        tracking_switch.setChecked(SharedPreferencesCache.getBoolean(this, cache_key, true));
        tracking_switch.setOnCheckedChangeListener(new SettingsOnCheckedChangeTracking(type, this));
        return tracking_switch;
    }

    private SwitchCompat createSwitch(String tag, String title, boolean checked, OnPushSettingChange listener) {
        SwitchCompat push_switch = new SwitchCompat(this);
        push_switch.setText(title);
        push_switch.setTag(R.string.setting_push_tag, tag);
        push_switch.setTag(R.string.setting_push_tag_title, title);
        push_switch.setChecked(checked);
        push_switch.setOnCheckedChangeListener(listener);
        return push_switch;
    }

    /**
     * the push options (type "option" with an action and a title) of the "einstellungen" element
     */
    private void readOptions() {
        ArrayList<PagerItemConfig> pages = getAppConfig().getNonCubePageConfig();
        if (pages == null) return;
        for (PagerItemConfig page : pages) {
            if ("einstellungen".equals(page.getName())) {
                JSONArray elements = JsonParser.getJSONArray(JsonParser.getJSONObject(page.getConfig(), "elements"), "elements");
                if (elements == null) return;
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject option = JsonParser.getJSONObject(elements, i);
                    JSONObject config = JsonParser.getConfig(option);
                    if ("option".equals(JsonParser.getString(option, "type"))
                            && JsonParser.getString(config, "action") != null && JsonParser.getString(config, "title") != null) {
                        options.put(option);
                    }
                }
            }
        }
    }

    /**
     * switches all category switches on or off (after all pushes were switched)
     *
     * @param state "ON" or "OFF"
     */
    public void change_category_switches(String state) {
        for (SwitchCompat category_switch : category_switches) {
            category_switch.setChecked("ON".equals(state));
        }
    }

    /**
     * @param name the title of a push option
     * @return its action, null if there is no such option
     */
    public String find_action_by_name(String name) {
        for (int i = 0; i < options.length(); i++) {
            JSONObject config = JsonParser.getConfig(JsonParser.getJSONObject(options, i));
            if (name.equals(JsonParser.getString(config, "title"))) {
                return JsonParser.getString(config, "action");
            }
        }
        return null;
    }

    public void enable_push_category(String action, String title) {
        String pushtoken = SharedPreferencesCache.getString(this, "pushtoken", null);
        if (pushtoken == null) return;
        UserObject user = User.getUserData(this);
        if (user != null && user.user_login != null) ApiCommunicator.pushnotification_add(this, action, title, pushtoken, user.user_login);
        else ApiCommunicator.pushnotification_add(this, action, title, pushtoken);
    }

    public void disable_push_category(String action) {
        String pushtoken = SharedPreferencesCache.getString(this, "pushtoken", null);
        if (pushtoken == null) return;
        UserObject user = User.getUserData(this);
        if (user != null && user.user_login != null) ApiCommunicator.pushnotification_disable(this, action, pushtoken, user.user_login);
        else ApiCommunicator.pushnotification_disable(this, action, pushtoken);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void apiResponseReceived(String response, int requestCode) {
        JSONObject json = JsonParser.JSONObject(response);
        if (requestCode == ApiCommunicator.PUSHNOTIFICATION_GET && Boolean.TRUE.equals(JsonParser.getBoolean(json, "_status"))) {
            // each category as the push service has it (a category switched off is not in its states)
            JSONObject states = JsonParser.getJSONObject(json, "notificationStates");
            for (SwitchCompat category_switch : category_switches) {
                String action = find_action_by_name(category_switch.getTag(R.string.setting_push_tag).toString());
                category_switch.setOnCheckedChangeListener(null);
                category_switch.setChecked(Boolean.TRUE.equals(JsonParser.getBoolean(states, action)));
                category_switch.setOnCheckedChangeListener(listener);
            }
        }
    }

    @Override
    public void navigateTo(String url, String viewType, String title, int design) {
        navigateTo(url, viewType, title, design, null, 0);
    }
}
