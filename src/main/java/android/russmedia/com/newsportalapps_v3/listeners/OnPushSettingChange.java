/*
 * Handles push-notification switches in the settings screen, dispatching on the switch's tag: the
 * global switch opts in or out of Pushwoosh and flips all category switches, the tee switch
 * registers or unregisters the cached push token with the EngagementEngine, and every other tag is
 * treated as a category resolved through find_action_by_name. Enabling a category is refused while
 * the user has pushes disabled.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivitySettings;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pushwoosh.Pushwoosh;
import com.russmedia.engagement.EngagementEngine;

public class OnPushSettingChange implements CompoundButton.OnCheckedChangeListener {

    private ActivitySettings settings;

    public OnPushSettingChange(ActivitySettings settings){
        super();
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean b) {

        // Both tags must be set on every switch using this listener; a missing tag makes toString
        // throw NullPointerException.
        String tag = btn.getTag(R.string.setting_push_tag).toString();
        String title = btn.getTag(R.string.setting_push_tag_title).toString();

        if(b){
            //activated

            if(tag.equals(settings.getString(R.string.setting_push_global))){
                PushWoosh.optInPushes(settings);
                settings.change_category_switches("ON");
            } else if(tag.equals(settings.getString(R.string.setting_push_tee))){

                String cachedPushToken = SharedPreferencesCache.getString(this.settings, "pushtoken", "");
                String PushWooshHWID = Pushwoosh.getInstance().getHwid();

                // Registration only happens when a push token has been cached; the Pushwoosh
                // hardware id is sent along only when it is non-empty.
                if(!cachedPushToken.equals("")){
                    if(!PushWooshHWID.equals("")){
                        EngagementEngine.getInstance().handlePushRegistration(cachedPushToken, PushWooshHWID);
                    } else {
                        EngagementEngine.getInstance().handlePushRegistration(cachedPushToken);
                    }
                }

            } else {

                //if user disabled all pushes
                if(!PushWoosh.user_enabled_push(settings)) {
                    Toast.makeText(settings, settings.getString(R.string.setting_push_disabled), Toast.LENGTH_LONG).show();
                    // Turning the switch back off re-enters this listener with b false, which runs
                    // the disable branch for this same category.
                    btn.setChecked(false);
                    return;
                }

                String action = settings.find_action_by_name(tag);

                // Tags with no matching action are ignored without any message.
                if(action != null) {
                    settings.enable_push_category(action, title);
                }
            }

        } else {
            //not activated

            if(tag.equals(settings.getString(R.string.setting_push_global))){
                PushWoosh.optOutPushes(settings);
                settings.change_category_switches("OFF");
            } else if(tag.equals(settings.getString(R.string.setting_push_tee))){

                String cachedPushToken = SharedPreferencesCache.getString(this.settings, "pushtoken", "");

                // Without a cached token there is nothing to unregister, so the tee switch then
                // has no effect.
                if(!cachedPushToken.equals("")){
                    EngagementEngine.getInstance().unregisterPush(cachedPushToken);
                }

            } else {
                String action = settings.find_action_by_name(tag);

                if(action != null) {
                    settings.disable_push_category(action);
                }
            }

        }

    }
}
