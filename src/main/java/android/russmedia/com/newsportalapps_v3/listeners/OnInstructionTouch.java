/*
 * Dismisses an instruction overlay on touch: it empties and hides the holder layout and stores
 * false under the given preferences key.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class OnInstructionTouch implements View.OnTouchListener {

    Context ctx;
    LinearLayout instruction_holder;
    String cache_key;

    public OnInstructionTouch(Context ctx, LinearLayout instruction_holder, String cache_key){
        this.ctx = ctx;
        this.instruction_holder = instruction_holder;
        this.cache_key = cache_key;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.instruction_holder.removeAllViews();
        this.instruction_holder.setVisibility(View.GONE);

        SharedPreferencesCache.putBoolean(this.ctx, this.cache_key, false);

        // Returns false so the touched view still gets the event; this runs for every touch
        // action, not only the first down.
        return false;
    }
}
