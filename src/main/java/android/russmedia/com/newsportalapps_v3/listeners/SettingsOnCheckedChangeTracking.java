/*
 * Maps a settings switch to enabling or disabling either GA or IVW tracking through TrackingSetup,
 * picking the tracker by the type passed at construction and the action by the new checked state.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.TrackingSetup;
import android.widget.CompoundButton;

public class SettingsOnCheckedChangeTracking implements CompoundButton.OnCheckedChangeListener {

    private int type;
    private RMActivity act;

    public SettingsOnCheckedChangeTracking(int type, RMActivity act){
        this.type = type;
        this.act = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean b) {
        // A type matching neither TrackingTask.TYPE_GA nor TYPE_IVW makes the switch do nothing in
        // either direction, though the switch itself still toggles visually.
        if(b){
            if(this.type == TrackingTask.TYPE_GA){
                TrackingSetup.user_enables_ga_tracking(this.act);

            } else if(this.type == TrackingTask.TYPE_IVW){
                TrackingSetup.user_enables_ivw_tracking(this.act);
            }
        } else {
            if(this.type == TrackingTask.TYPE_GA){
                TrackingSetup.user_disables_ga_tracking(this.act);

            } else if(this.type == TrackingTask.TYPE_IVW){
                TrackingSetup.user_disables_ivw_tracking(this.act);
            }

        }
    }
}
